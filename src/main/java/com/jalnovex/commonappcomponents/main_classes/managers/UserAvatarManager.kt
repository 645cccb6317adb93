/*
 * Loads the stored avatar URL into an ImageView, showing a progress bar while it loads and a
 * placeholder view if loading fails.
 */
package com.jalnovex.commonappcomponents.main_classes.managers

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.squareup.picasso.Callback
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.utils.photos_management.SetImageTool

class UserAvatarManager(private val mContext: Context, private val mProgressBar: ProgressBar, private val mIvAvatar: ImageView, private val mIvPlaceholder: ImageView) {

    fun updateAvatar() {
        val url = UserStore.instance.avatarUrl
        // An empty URL leaves all three views as they are.
        if (!TextUtils.isEmpty(url)) {
            mProgressBar.visibility = View.VISIBLE
            if (!TextUtils.isEmpty(url)) {
                SetImageTool.setImage(url, mIvAvatar, false, object : Callback {
                    override fun onSuccess() {
                        // Only the spinner needs hiding on success, because the placeholder was
                        // already hidden when the load was requested.
                        mProgressBar.visibility = View.GONE
                    }

                    override fun onError(e: Exception) {
                        mProgressBar.visibility = View.GONE
                        mIvPlaceholder.visibility = View.VISIBLE
                    }
                })
                // Runs right after the load is requested, so the placeholder is hidden during
                // loading; onError shows it again.
                mIvPlaceholder.visibility = View.GONE
            } else {
                mIvPlaceholder.visibility = View.VISIBLE
            }
        }
    }
}
