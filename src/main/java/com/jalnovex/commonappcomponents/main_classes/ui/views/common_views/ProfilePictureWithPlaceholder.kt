/*
 * Stacks a circle-cropped avatar image and a placeholder face image, both filling the frame. The
 * placeholder is added second, so the FrameLayout draws it over the avatar, and the avatar shows
 * only where the placeholder is hidden or transparent. The class is open, so subclasses can add
 * further layers above these two.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.common_views

import android.content.Context
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import de.hdodenhof.circleimageview.CircleImageView

open class ProfilePictureWithPlaceholder(context: Context) : FrameLayout(context) {

    val avatarImageView: ImageView = createAvatarImageView(context)
    val placeholderImageView: ImageView = createPlaceholderImageView(context)

    private fun createAvatarImageView(context: Context): CircleImageView
    {
        return CircleImageView(context).apply {
            layoutParams = LayoutParams(MATCH_PARENT, MATCH_PARENT)
        }
    }

    private fun createPlaceholderImageView(context: Context): AppCompatImageView
    {
        return AppCompatImageView(context).apply {
            layoutParams = LayoutParams(MATCH_PARENT, MATCH_PARENT)
            setImageResource(Images.no_photo_placeholder_face)
        }
    }

    init {
        addView(avatarImageView)
        addView(placeholderImageView)
    }
}
