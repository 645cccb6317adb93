/*
 * Fills a contact avatar. The background is tinted with a color picked from the display name, and
 * a photo is loaded from the contact URL or else the remote URL. The initials view shows the first
 * letter only when no photo URL was used.
 */
package com.jalnovex.commonappcomponents.main_classes.utils.photos_management

import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.CircleView

import java.util.Locale

class PhotoManagementTool {
    private val mRandomColorTool = RandomColorTool()
    fun managePhotoFor(
        contactPhotoUrl: String?, remotePhotoUrl: String?,
        displayName: String, imageView: ImageView?, tvInitials: TextView?, background: View?,
        setPhoto: Boolean = true
    ) {
        // The same name always gives the same color, since RandomColorTool derives the color from
        // the name.
        val color = mRandomColorTool.chooseColorFor(displayName)
        if (background is ImageView) {
            background.setColorFilter(color)
        } else if (background is CircleView) {
            background.circleDrawer.paint.color = color
            background.invalidate()
        }
        // Set from whether a URL is present, not from whether the load succeeds, so a failed load
        // still hides the initial.
        var photoExists = false
        // With setPhoto false, the image view is left as it is and the initial is shown.
        if (setPhoto) {
            if (!TextUtils.isEmpty(contactPhotoUrl)) {
                Picasso.get().load(Uri.parse(contactPhotoUrl)).into(imageView)
                photoExists = true
            } else if (!TextUtils.isEmpty(remotePhotoUrl)) {
                photoExists = true
                SetImageTool.setImage(remotePhotoUrl!!, imageView, true, null)
            } else {
                imageView?.setImageDrawable(null)
            }
        }
        if (tvInitials != null) {
            if (!photoExists) {
                if (!TextUtils.isEmpty(displayName)) {
                    // For example, "maria" shows "M".
                    tvInitials.text = displayName.substring(0, 1).uppercase(Locale.getDefault())
                } else {
                    tvInitials.text = ""
                }
            } else {
                tvInitials.text = ""
            }
        }
    }
}
