/*
 * Stacks two full-size CircleView layers: a white1 background, and a green1 dot added after it so
 * it draws on top. The dot is inset 2dp on each side, so a 2dp band of the background shows around
 * it; for example, a 12dp view gets an 8dp dot.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.common_views

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.addViews
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx

class OnlineStatusView(context: Context) : FrameLayout(context) {

    val backgroundView = createBackgroundView(context)
    val dotView = createDotView(context)

    init {
        addViews(backgroundView,dotView)
    }

    private fun createBackgroundView(context: Context): CircleView
    {
        return CircleView(context, Colors.white1).apply {
            layoutParams = LayoutParams(MATCH_PARENT, MATCH_PARENT)
        }
    }

    private fun createDotView(context: Context): CircleView
    {
        return CircleView(context, Colors.green1).apply {
            layoutParams = LayoutParams(MATCH_PARENT, MATCH_PARENT).apply {
                gravity = Gravity.CENTER
                // The same value for all four margins keeps the dot concentric with the
                // background.
                val sharedDp = 2.dpToPx()
                rightMargin = sharedDp
                leftMargin = sharedDp
                topMargin = sharedDp
                bottomMargin = sharedDp
            }
        }
    }
}
