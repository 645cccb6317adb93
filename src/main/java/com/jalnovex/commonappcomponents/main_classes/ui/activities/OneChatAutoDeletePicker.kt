/*
 * Handles a picker selection by showing the activity's progress dialog and sending an
 * AutoDeleteRequest for the chosen minutes. OneChatAutoDeleteHide hides the dialog when the
 * request calls back.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import com.jalnovex.commonappcomponents.main_classes.chat.requests.source.AutoDeleteRequest
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.PickerAlertDialogController

class OneChatAutoDeletePicker internal constructor(private val activity: OneChatActivity, private val minutes: Array<Int>) : PickerAlertDialogController.OnPickerAlertSelectedListener {
    override fun onPickerAlertSelected(position: Int) {
        activity.showProgressDialog()
        // Position indexes minutes directly, so the picker items must follow the order of minutes;
        // position 1 sends minutes[1].
        AutoDeleteRequest(activity.sourceId, true, minutes[position]).send(OneChatAutoDeleteHide(activity))
    }
}
