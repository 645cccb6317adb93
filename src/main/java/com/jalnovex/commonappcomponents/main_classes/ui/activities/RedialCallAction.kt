/*
 * Hangs up the active call and at once places a new call with the same number, display values and
 * contact id; does nothing without an active controller.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

internal class RedialCallAction(private val activity: InCallActivity) : (() -> Unit) {
    override fun invoke() {
        activity.activeCallController?.let {
            it.call.let {
                activity.hangUp()
                activity.makeCall(it.number, it.displayNumber,
                        it.sipDisplayName, it.contactId, true)
            }
        }
    }
}
