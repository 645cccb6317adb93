/*
 * Mutable app-wide animation id slots, each starting at -1.
 */
package com.jalnovex.commonappcomponents.main_classes.constants

object Anims {
    var slide_up = -1
    var slide_down = -1
    var slide_right = -1
    var slide_left = -1
    var fade_in = -1
    var fade_out = -1
    var shake = -1
}
