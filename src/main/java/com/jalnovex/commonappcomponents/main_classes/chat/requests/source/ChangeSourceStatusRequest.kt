/*
 * Sends a "changeStatus" source action carrying the source id and a free-form status string in
 * ChangeSourceStatusParams.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.requests.source

import com.jalnovex.commonappcomponents.main_classes.chat.models.params.ChangeSourceStatusParams

class ChangeSourceStatusRequest(val sourceId: Long, val status: String): BaseSourceRequest() {

    override fun getActionForIndex(index: Int): String? {
        return "changeStatus"
    }

    override fun getParamsForIndex(index: Int): Any? {
        return ChangeSourceStatusParams(sourceId, status)
    }
}
