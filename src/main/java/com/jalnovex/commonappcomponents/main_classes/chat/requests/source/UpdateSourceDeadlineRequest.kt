/*
 * Sends a new deadline for a source under "changeDeadlineTime", first turning the Long deadline
 * into a date string.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.requests.source

import com.jalnovex.commonappcomponents.main_classes.chat.models.params.UpdateDeadlineParams
import com.jalnovex.commonappcomponents.main_classes.utils.DateTimeUtils

class UpdateSourceDeadlineRequest(val sourceId: Long, val deadline: Long): BaseSourceRequest() {

    override fun getActionForIndex(index: Int): String? {
        return "changeDeadlineTime"
    }

    override fun getParamsForIndex(index: Int): Any? {
        // Uses the same pattern as the deadline in CreateSourceRequest, so both requests send
        // matching string formats.
        val dateStr = DateTimeUtils.convertDateToString(deadline, "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
        return UpdateDeadlineParams(sourceId, dateStr)
    }
}
