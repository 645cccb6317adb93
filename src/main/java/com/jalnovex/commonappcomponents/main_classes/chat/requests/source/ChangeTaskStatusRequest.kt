package com.jalnovex.commonappcomponents.main_classes.chat.requests.source

import com.jalnovex.commonappcomponents.main_classes.chat.models.params.ChangeSourceStatusParams
import com.jalnovex.commonappcomponents.main_classes.model.chats.TaskStatus

/**
 * Sends a task's new status by its wire name; the server's task notification brings the stored
 * status up to date.
 */
class ChangeTaskStatusRequest(val sourceId: Long, val status: TaskStatus): BaseSourceRequest() {

    override fun getActionForIndex(index: Int): String? {
        return "changeStatus"
    }

    override fun getParamsForIndex(index: Int): Any? {
        return ChangeSourceStatusParams(sourceId, status.statusName)
    }
}
