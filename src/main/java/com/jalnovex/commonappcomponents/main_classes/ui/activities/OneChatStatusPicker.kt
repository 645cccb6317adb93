/*
 * Turns a picker selection into a ChangeSourceStatusRequest for the activity's source. The
 * progress dialog shows until OneChatStatusHide hides it on callback.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import com.jalnovex.commonappcomponents.main_classes.chat.requests.source.ChangeSourceStatusRequest
import com.jalnovex.commonappcomponents.main_classes.model.chats.TaskStatus
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.PickerAlertDialogController

class OneChatStatusPicker internal constructor(private val statuses: Array<TaskStatus>, private val activity: OneChatActivity) : PickerAlertDialogController.OnPickerAlertSelectedListener {
    override fun onPickerAlertSelected(position: Int) {
        // Position must index the same array the dialog labels were built from; position 0 for a
        // non-admin means COMPLETED.
        val status = statuses[position]
        activity.showProgressDialog()
        ChangeSourceStatusRequest(activity.sourceId, status.statusName).send(OneChatStatusHide(activity))
    }
}
