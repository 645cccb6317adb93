/*
 * Sends one "cleanAll" action carrying only the source id, with no local handling of the reply.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.requests.message

import com.jalnovex.commonappcomponents.main_classes.chat.models.params.SourceIdParams

class CleanAllMessagesRequest(private val sourceId: Long) : BaseMessageRequest() {

    override fun getParamsForIndex(index: Int) = SourceIdParams(sourceId)
    override fun getActionForIndex(index: Int) = "cleanAll"
}
