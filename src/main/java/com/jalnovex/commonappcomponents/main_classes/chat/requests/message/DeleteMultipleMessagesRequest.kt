/*
 * Sends a single "deleteMultiple" action whose params hold the whole id array, rather than one
 * action per id.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.requests.message

import com.jalnovex.commonappcomponents.main_classes.chat.models.params.MultipleMessagesDeleteParams

class DeleteMultipleMessagesRequest(
    val sourceId: Long,
    val messageIds: Array<Long>
) : BaseMessageRequest() {
    override fun getParamsForIndex(index: Int) = MultipleMessagesDeleteParams(sourceId, messageIds)

    override fun getActionForIndex(index: Int) = "deleteMultiple"
}
