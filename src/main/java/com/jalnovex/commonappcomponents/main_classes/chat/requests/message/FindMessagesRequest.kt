/*
 * Asks the server for specific messages of one source and stores any array reply in MessagesRealm.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.requests.message

import com.jalnovex.commonappcomponents.main_classes.chat.models.params.FindMessagesParams
import com.jalnovex.commonappcomponents.main_classes.model.chats.Message
import com.jalnovex.commonappcomponents.main_classes.realm.MessagesRealm

class FindMessagesRequest(
    val sourceId: Long,
    val messagesIds: List<Long>
) : BaseMessageRequest() {

    override fun getParamsForIndex(index: Int) = FindMessagesParams(sourceId, messagesIds)
    override fun getActionForIndex(index: Int) = "find"

    override fun handleResultInternally(result: Any?) {
        // Each element is cast to Message, so a reply array holding anything else throws a
        // ClassCastException.
        if (result is Array<*>) {
            MessagesRealm.instance
                .updateMessages(result.map { it as Message }.toTypedArray(), sourceId, 0, 0, null)
        }
    }
}
