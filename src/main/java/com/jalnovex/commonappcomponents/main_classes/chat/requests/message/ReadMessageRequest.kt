/*
 * Builds a modify-message request that marks one message in a source as read, passing the source's
 * id and the message id up to BaseModifyMessageRequest.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.requests.message

import com.jalnovex.commonappcomponents.main_classes.chat.models.params.BasicMessageParams
import com.jalnovex.commonappcomponents.main_classes.model.chats.Source
import com.jalnovex.commonappcomponents.main_classes.model.chats.SourceMember

class ReadMessageRequest(private val mSource: Source, private val mMember: SourceMember, messageId: Long)
            : BaseModifyMessageRequest(mSource.id, messageId) {

    /**
     * Every index maps to the same "read" action, whatever index is asked for.
     */
    override fun getActionForIndex(index: Int): String? {
        return "read"
    }

    override fun handleResultInternally(params: Any?) {
        if (params is BasicMessageParams) {
        }
    }
}
