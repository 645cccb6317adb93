/*
 * Raw resource id slots for sounds, each starting at -1.
 */
package com.jalnovex.commonappcomponents.main_classes.constants

object Raws {
    var chat_incoming_sound = -1
    var silence = -1
}
