/*
 * Registers SIP when the profile screen appears and unregisters on whichever comes first:
 * receivedVoicemail or the five-second timeout.
 */
package com.jalnovex.commonappcomponents.main_classes.utils

import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.managers.SipRegistrationManager

object MwiReceiveManager {

    private const val TIMEOUT = 5
    private var isWaiting = false

    fun isWorking() = isWaiting

    fun profileScreenAppeared() {
        // A call while already waiting does nothing, and waiting starts only if registration was
        // allowed. Because end checks isWaiting, the delayed call does nothing after an earlier
        // end.
        if (!isWaiting && SipRegistrationManager.registerIfAllowed()) {
            isWaiting = true
            C.appHandler!!.postDelayed({ end() }, TIMEOUT * 1000L)
        }
    }

    fun receivedVoicemail() {
        end()
    }

    private fun end() {
        if (isWaiting) {
            isWaiting = false
            SipRegistrationManager.unregisterIfAllowed()
        }
    }

}
