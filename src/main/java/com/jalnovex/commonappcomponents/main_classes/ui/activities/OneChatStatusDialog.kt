/*
 * Builds the list of task statuses the user may choose and shows it in a picker dialog titled
 * change_status. The same array goes to OneChatStatusPicker, so each picked position maps back to
 * its status.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.model.chats.TaskStatus
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.PickerAlertDialogController

internal class OneChatStatusDialog(private val isUserAdmin: Boolean, private val activity: OneChatActivity) : Function0<Unit> {
    override operator fun invoke() {
        val statuses = when {
            // Admins get four choices and other users only two; position 1 means COMPLETED for an
            // admin but REJECTED otherwise.
            isUserAdmin -> arrayOf(TaskStatus.OPEN, TaskStatus.COMPLETED, TaskStatus.CLOSED, TaskStatus.REJECTED)
            else -> arrayOf(TaskStatus.COMPLETED, TaskStatus.REJECTED)
        }
        // Labels keep the order of statuses; !! throws if a status has no entry in
        // stringResources.
        val items = statuses.map { (TaskStatus.stringResources[it]!!).stringFromRes() }.toTypedArray()
        val title = R.string.change_status.stringFromRes()
        val listener = OneChatStatusPicker(statuses, activity)
        PickerAlertDialogController(items, title, listener).showIn(activity)
    }
}
