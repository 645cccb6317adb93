/*
 * Maps a string to a color from a palette, either the one given to the constructor or the built-in
 * ten-color table, so equal strings always get equal colors.
 */
package com.jalnovex.commonappcomponents.main_classes.utils.photos_management

import android.graphics.Color

import com.jalnovex.commonappcomponents.main_classes.utils.Utils

class RandomColorTool {
    /**
     * Null, the default, makes chooseColorFor use sColors; an empty array makes the modulo divide
     * by zero and throw.
     */
    private var mColors: IntArray? = null

    constructor() {}
    constructor(colors: IntArray?) {
        mColors = colors
    }

    fun chooseColorFor(string: String?): Int {
        val colors = mColors ?: sColors
        // A null string throws here, despite the nullable parameter.
        var index = Utils.getAsciiSummForString(string!!) % colors.size
        // Example: a sum of 23 with ten colors gives 23 % 10 = 3, so index 3.
        return colors[index]
    }

    companion object {
        private val sColors = intArrayOf(
            Color.parseColor("#FFC3F3"),
            Color.parseColor("#C3D0FF"),
            Color.parseColor("#AFF8C8"),
            Color.parseColor("#FFB9B9"),
            Color.parseColor("#A9EAFF"),
            Color.parseColor("#FFD6AF"),
            Color.parseColor("#DAF4A3"),
            Color.parseColor("#FFE99C"),
            Color.parseColor("#D7D7D7"),
            Color.parseColor("#F7C6B2")
        )
    }
}
