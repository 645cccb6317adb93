/*
 * Batches several Message objects into one request with one "send" action per message, each under
 * that message's own request id.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.requests.message

import com.jalnovex.commonappcomponents.main_classes.chat.models.params.SendMessageParams
import com.jalnovex.commonappcomponents.main_classes.model.chats.Message

class SendMultipleMessagesRequest(private val mMessages:Array<Message>): BaseMessageRequest() {

    override fun getActionForIndex(index: Int): String? {
        return "send"
    }

    /**
     * The action count equals the array size, so indexes 0 to size-1 map onto mMessages, and an
     * empty array yields zero actions.
     */
    override fun getActionsCount(): Int {
        return mMessages.size
    }

    override fun getRequestIdForIndex(index: Int): String? {
        return mMessages[index].requestID
    }

    /**
     * Every entry goes out as "simple" with an empty resource array.
     */
    override fun getParamsForIndex(index: Int): Any? {
        return SendMessageParams(mMessages[index].sourceID, "simple",
                mMessages[index].content, emptyArray())
    }
}
