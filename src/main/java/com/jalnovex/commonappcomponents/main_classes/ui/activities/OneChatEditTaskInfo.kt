package com.jalnovex.commonappcomponents.main_classes.ui.activities

import com.jalnovex.commonappcomponents.main_classes.chat.requests.source.UpdateSourceDeadlineRequest
import com.jalnovex.commonappcomponents.main_classes.chat.requests.source.UpdateSourceDescriptionRequest
import com.jalnovex.commonappcomponents.main_classes.chat.requests.source.UpdateSourceRequest
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.InputTaskInfoDialogController
import kotlin.jvm.internal.Ref

/**
 * Sends one update request per changed field, each on its own, and nothing if no field changed.
 */
internal class OneChatEditTaskInfo(private val inputInfoController: Ref.ObjectRef<InputTaskInfoDialogController>, private val currentName: String, private val activity: OneChatActivity, private val currentDescription: String,
                                  private val currentDeadline: Long) : Function0<Unit> {
    override operator fun invoke() {
        // With no controller set, the fields fall back to an empty name, an empty description and
        // deadline 0. Any of these counts as a change when the current value differs.
        val currentTaskName = inputInfoController.element?.taskName ?: ""
        val currentTaskDescription = inputInfoController.element?.taskDescription ?: ""
        val currentTaskDeadline = inputInfoController.element?.taskDeadline ?: 0L
        // If the name entered in the dialog differs from the current task name
        if (currentTaskName != currentName) UpdateSourceRequest(activity.sourceId, currentTaskName).send()
        // If the description entered in the dialog differs from the current task description
        if (currentTaskDescription != currentDescription) UpdateSourceDescriptionRequest(activity.sourceId, currentTaskDescription).send()
        // If the deadline entered in the dialog differs from the current task deadline
        if (currentTaskDeadline != currentDeadline) UpdateSourceDeadlineRequest(activity.sourceId, currentTaskDeadline).send()
    }
}
