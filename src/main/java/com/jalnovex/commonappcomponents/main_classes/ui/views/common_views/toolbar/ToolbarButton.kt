/*
 * Builds a toolbar button by stacking a full-size click layer over a centered ToolbarImageHolder,
 * so the image itself never handles touches.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar

import android.content.Context
import android.view.View
import android.widget.FrameLayout

import com.jalnovex.commonappcomponents.main_classes.constants.setClickable

class ToolbarButton(
    context: Context,
    val imageResource: Int,
    multiplier: Float = 1f,
    clickListener: View.OnClickListener? = null
) : FrameLayout(context) {

    val imageHolder = ToolbarImageHolder(
        context, imageResource, ToolbarImageHolderGravity.center,
        multiplier
    ).apply {
        layoutParams = LayoutParams(-1, -1)
    }
    val button = FrameLayout(context).apply {
        setClickable()
        setOnClickListener(clickListener)
        layoutParams = LayoutParams(-1, -1)
    }

    /**
     * Order matters: button is added last, so it is drawn above imageHolder and receives taps
     * across the whole area.
     */
    init {
        addView(imageHolder)
        addView(button)
    }

}
