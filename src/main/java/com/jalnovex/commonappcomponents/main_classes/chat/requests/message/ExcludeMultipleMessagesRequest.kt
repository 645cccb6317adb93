/*
 * Sends one "excludeMultiple" action with all ids, using the same params type as the
 * multiple-delete request.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.requests.message

import com.jalnovex.commonappcomponents.main_classes.chat.models.params.MultipleMessagesDeleteParams

class ExcludeMultipleMessagesRequest(
    val sourceId: Long,
    val messageIds: Array<Long>
) : BaseMessageRequest() {
    override fun getParamsForIndex(index: Int) =
        MultipleMessagesDeleteParams(sourceId, messageIds)

    override fun getActionForIndex(index: Int) = "excludeMultiple"
}
