/*
 * Shows the profile picture with its placeholder and progress bar from the parent view, and lays a
 * centered, all-caps "change avatar" label over it. The parent is assumed to be a
 * FrameLayout-style container, because the label uses FrameLayout.LayoutParams. The holder is made
 * clickable so that taps on the picture area can be handled.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.edit_profile

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.setClickable
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.ProfilePictureWithPlaceholderAndProgressbar

class EditProfileAvatarHolder (context: Context) : ProfilePictureWithPlaceholderAndProgressbar(context) {
    /**
     * The label is public so the owning screen can restyle or hide it. Its text comes from a
     * string resource, so it follows the device locale.
     */
    val changeTextView: TextView = AppCompatTextView(context).apply {
        text = context.resources.getString(R.string.change_avatar)
        isAllCaps = true
        gravity = Gravity.CENTER
        setTextSizeSp(23f)
        setTextColor(ContextCompat.getColor(context, Colors.gray1))
        // WRAP_CONTENT with center gravity keeps the label in the middle of the picture instead of
        // stretching it across the whole area.
        layoutParams = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
        }
    }
    /**
     * The label is added after the parent's children, so it is drawn on top of the picture.
     */
    init {
        setClickable()
        addView(changeTextView)
    }
}
