/*
 * Makes a one-colour rectangle drawable whose corners are rounded according to mode: all four, or
 * all except the top-left or top-right.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.tools

import android.graphics.drawable.GradientDrawable
import com.jalnovex.commonappcomponents.main_classes.constants.colorFromRes

class RoundedBackground(color: Int = android.R.color.transparent.colorFromRes(), radius: Float = 0f, mode: RoundedBackgroundMode = RoundedBackgroundMode.ALL) : GradientDrawable() {

    init {
        shape = RECTANGLE
        setColor(color)
        cornerRadii = getFloatArrayFor(mode, radius)
    }

    enum class RoundedBackgroundMode {
        TOP_LEFT, TOP_RIGHT, ALL
    }

    /**
     * Radii come in x,y pairs ordered top-left, top-right, bottom-right, bottom-left, so TOP_RIGHT
     * zeroes the second pair and leaves the top-right corner square.
     */
    private fun getFloatArrayFor(mode: RoundedBackgroundMode, radius: Float): FloatArray {
        return when (mode) {
            RoundedBackgroundMode.TOP_RIGHT -> floatArrayOf(radius, radius, 0f, 0f, radius, radius, radius, radius)
            RoundedBackgroundMode.TOP_LEFT -> floatArrayOf(0f, 0f, radius, radius, radius, radius, radius, radius)
            else -> floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
        }
    }
}
