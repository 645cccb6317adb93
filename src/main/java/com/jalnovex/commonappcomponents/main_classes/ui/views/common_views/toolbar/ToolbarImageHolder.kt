/*
 * Places one image vertically between two equally weighted spacers, so the image's height is a
 * fixed share of the holder's height. The ToolbarImageHolderGravity passed in sets where the image
 * sits horizontally.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView

class ToolbarImageHolder(
    context: Context,
    val imageResource: Int,
    imageGravity: ToolbarImageHolderGravity,
    multipler: Float = 1f
) : LinearLayout(context) {
    
    private val topSpacer = View(context).apply {
        layoutParams = LinearLayout.LayoutParams(0, 0).apply {
            weight = 1.05f
        }
    }
    val imageView: ImageView = AppCompatImageView(context).apply {
        adjustViewBounds = true
        scaleType = ImageView.ScaleType.CENTER_CROP
        setImageResource(imageResource)
    }
    private val bottomSpacer = View(context).apply {
        layoutParams = LinearLayout.LayoutParams(0, 0).apply {
            weight = 1.05f
        }
    }

    init {
        orientation = VERTICAL
        // Zero height plus a weight makes the image's height come only from its weight share: with
        // multipler 1 and both spacers at 1.05, it gets 1 / 3.1, about 32% of the height.
        imageView.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, 0
        ).apply {
            weight = multipler
        }
        // Any gravity other than start or center falls through to Gravity.END; only start also
        // switches scaling to FIT_START, so the picture hugs the start edge.
        gravity = if (imageGravity == ToolbarImageHolderGravity.start) {
            imageView.scaleType = ImageView.ScaleType.FIT_START
            Gravity.START
        } else if (imageGravity == ToolbarImageHolderGravity.center) {
            Gravity.CENTER_HORIZONTAL
        } else Gravity.END

        addView(topSpacer)
        addView(imageView)
        addView(bottomSpacer)
    }
}
