/*
 * Image view for a chat picture preview. It crops the image to fill its box and reports each size
 * change to an optional callback.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.content_container_views

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

import com.jalnovex.commonappcomponents.main_classes.constants.allowForceDarkMode
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx

class PicturePreviewImageView(context: Context) : AppCompatImageView(context) {

    init {
        allowForceDarkMode(false)
        minimumHeight = 80.dpToPx()
        minimumWidth = 100.dpToPx()

        scaleType = ImageView.ScaleType.CENTER_CROP
        // Width wraps the image and height is fixed at 200dp, while the minimum width keeps narrow
        // images at least 100dp wide.
        layoutParams = FrameLayout.LayoutParams(-2, 200.dpToPx())
    }

    /**
     * Called after the superclass handles each resize, with the new width and height in pixels.
     * When it is null, resizes go unreported.
     */
    var onSizeChangedCallback: ((Int, Int) -> Unit)? = null

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        onSizeChangedCallback?.invoke(w, h)
    }
}
