/*
 * Mutable app-wide color slots, all starting at -1 except bottom_navogation_color_selector.
 */
package com.jalnovex.commonappcomponents.main_classes.constants

object Colors {
    var red1 = -1
    var gray1 = -1
    var gray2 = -1
    var alphaGray1 = -1
    var violet1 = -1
    var magenta_dark_color_selector = -1
    /**
     * This is the only field here that starts at 0 rather than -1.
     */
    var bottom_navogation_color_selector = 0
    var black1 = -1
    var black2 = -1
    var white1 = -1
    var white2 = -1
    var main_with_dark_mode = -1
    var main_no_dark_mode = -1
    var green1 = -1
    var blue1 = -1
    var orange1 = -1
    var violetDarkViolet = -1
    var grayDarkerGray = -1
    var grayWhite = -1
    var whiteBlack1 = -1
    var statusBarColor = -1
    var loginButtonTextWhite = -1
}
