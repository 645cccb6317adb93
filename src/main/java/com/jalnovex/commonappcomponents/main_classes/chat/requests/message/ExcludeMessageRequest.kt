/*
 * Sends an "exclude" action for one message in one source.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.requests.message

class ExcludeMessageRequest(sourceId: Long, messageId: Long) :
    BaseModifyMessageRequest(sourceId, messageId) {
    override fun getActionForIndex(index: Int) = "exclude"
}
