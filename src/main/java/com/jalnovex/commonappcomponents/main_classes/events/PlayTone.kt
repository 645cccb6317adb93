/*
 * Tone request: which is the message, no call id, play() returns the flag.
 */
package com.jalnovex.commonappcomponents.main_classes.events

class PlayTone(which: String?, private val mPlay: Boolean) : ToServiceEvent(which, null) {
    fun play(): Boolean {
        return mPlay
    }
}
