/*
 * Opens the number picker in quick-dial mode, but only when the controlled call is in the speaking
 * state and fewer than two calls exist.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import com.jalnovex.commonappcomponents.main_classes.calls.CallsKeeper
import com.jalnovex.commonappcomponents.main_classes.calls.InCallController
import com.jalnovex.commonappcomponents.main_classes.model.CallModel
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.ContactsAdapter

internal class QuickDialCheckAction(private val controller: InCallController,
                                    private val activity: InCallActivity) : (() -> Unit) {
    override fun invoke() {
        if (controller.callState === CallModel.State.SPEAKING) {
            val callsCount: Int = CallsKeeper.getCallsCount()
            // For example, a count of 1 opens the picker, while a count of 2 or more leaves it
            // closed.
            if (callsCount < 2) {
                activity.openNumberPicker(ContactsAdapter.RightButtonsMode.QUICKDIAL)
            }
        }
    }
}
