/*
 * Asks for a new source of the given type, a group unless stated otherwise, with a name, a
 * description and an optional deadline.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.requests.source

import com.jalnovex.commonappcomponents.main_classes.chat.models.params.CreateSourceParams
import com.jalnovex.commonappcomponents.main_classes.model.chats.SourceType
import com.jalnovex.commonappcomponents.main_classes.utils.DateTimeUtils

class CreateSourceRequest(private val sourceType: SourceType = SourceType.group, val name: String,
                          val description: String,
                          val deadlineTime: Long? = null): BaseSourceRequest() {

    override fun getActionForIndex(index: Int): String? {
        return "create"
    }

    override fun getParamsForIndex(index: Int): Any? {
        return CreateSourceParams(sourceType.name, name, description).apply {
            // The qualified this reads the request's own deadline, because inside apply a bare
            // deadlineTime would be the params' field. A given value is formatted with a
            // millisecond, zone-offset pattern, and null leaves the params' field untouched.
            this@CreateSourceRequest.deadlineTime?.let {
                this.deadlineTime = DateTimeUtils.convertDateToString(it,
                        "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
            }
        }
    }
}
