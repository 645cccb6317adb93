/*
 * Maps a notification action string to the matching accept method on the in-call activity. Nothing
 * happens when no accept/decline manager instance exists, when the string is null or empty, or
 * when it matches none of the four known values.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import android.text.TextUtils

import com.jalnovex.commonappcomponents.main_classes.calls.AcceptDeclineManager

internal class InitFromIntentAction(
    private val holdOrEndAction: String?,
    private val activity: InCallActivity,
) : (() -> Unit) {
    override fun invoke() {
        // TextUtils.isEmpty treats null as empty, so a missing action string also skips every
        // branch.
        if (AcceptDeclineManager.instance != null
            && !TextUtils.isEmpty(holdOrEndAction)) {
            if (holdOrEndAction == "NOTIFICATION_ANSWER_AND_END_CURRENT") {
                activity.onEndAndAccept()
            } else {
                if (holdOrEndAction == "NOTIFICATION_ANSWER_AND_HOLD") {
                    activity.onHoldAndAccept()
                } else {
                    if (holdOrEndAction == "NOTIFICATION_ANSWER_AND_END_HELD") {
                        activity.onEndHeldAndAccept()
                    } else {
                        if (holdOrEndAction == "NOTIFICATION_ANSWER") {
                            activity.onAccept()
                        }
                    }
                }
            }
        }
    }
}
