/*
 * Draws a 35dp round gray backing with a 20dp icon centered over it. The icon is added second so
 * it is drawn on top. No image is set on the icon in this class.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.common_views

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.colorFromRes
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setClickable as setViewClickable
import com.jalnovex.commonappcomponents.main_classes.ui.tools.RoundedBackground

class CellRightButton(context: Context): FrameLayout(context) {
    val buttonBackground: View
    val iconImageView: ImageView
    init {
        // extension helper, not the View member
        setViewClickable(false)
        buttonBackground = View(context).apply {
            val size = 35.dpToPx()
            // Half the 35dp side is passed as the radius, which rounds the square into a circle.
            background = RoundedBackground(Colors.alphaGray1.colorFromRes(context), size/2f)
            layoutParams = LayoutParams(size, size)
                .apply {
                    // Both children use CENTER gravity in the FrameLayout, so they share one
                    // center point.
                    gravity = Gravity.CENTER
                }
        }
        iconImageView = AppCompatImageView(context).apply {
            // A 20dp icon centered in the 35dp backing leaves 7.5dp of backing visible on each
            // side.
            val size = 20.dpToPx()
            layoutParams = LayoutParams(size, size)
                .apply {
                    gravity = Gravity.CENTER
                }
        }
        addView(buttonBackground)
        addView(iconImageView)
    }
}
