/*
 * Sends a "delete" action for one message in one source.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.requests.message

class DeleteMessageRequest(sourceId: Long, messageId: Long) :
    BaseModifyMessageRequest(sourceId, messageId) {
    override fun getActionForIndex(index: Int) = "delete"
}
