package com.jalnovex.commonappcomponents.main_classes.chat.requests.source

import com.jalnovex.commonappcomponents.main_classes.chat.models.params.UpdateDeadlineParams
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.UpdateNameParams
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.UpdateSourceDescriptionParams
import com.jalnovex.commonappcomponents.main_classes.utils.DateTimeUtils

/**
 * Renames a task and sets its description and deadline in one event of three actions sharing one
 * requestID; the callback runs on the first reply, and each reply updates the stored source.
 */
class EditTaskRequest(val sourceId: Long, val name: String, val description: String, val deadline: Long): BaseSourceRequest() {

    override fun getActionsCount() = 3

    override fun getActionForIndex(index: Int): String? {
        return arrayOf("updateName", "updateDescription", "changeDeadlineTime")[index]
    }

    override fun getParamsForIndex(index: Int): Any? {
        return when (index) {
            0 -> UpdateNameParams(sourceId, name)
            1 -> UpdateSourceDescriptionParams(sourceId, description)
            // The same pattern as UpdateSourceDeadlineRequest.
            else -> UpdateDeadlineParams(sourceId, DateTimeUtils.convertDateToString(deadline, "yyyy-MM-dd'T'HH:mm:ss.SSSZ"))
        }
    }
}
