/*
 * Strips redundant characters from a clicked text and places a call to the resulting number
 * through the activity.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import com.jalnovex.commonappcomponents.main_classes.utils.PhoneNumberUtils

internal class OneChatClickTextCall(private val text: String, private val activity: OneChatActivity) : Function0<Unit> {
    override operator fun invoke() {
        val number = PhoneNumberUtils.removeRedundantCharacters(text)
        activity.makeCall(number, number, null, -1L, false)
    }
}
