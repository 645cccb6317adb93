/*
 * Sends a "forward" action for one message, from one source to another.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.requests.message

import com.jalnovex.commonappcomponents.main_classes.chat.models.params.ForwardMessageParams

class ForwardMessageRequest(
    val requestID: String,
    val messageID: Long,
    val toSourceID: Long,
    val fromSourceID: Long
) : BaseMessageRequest() {

    override fun getParamsForIndex(index: Int) =
        ForwardMessageParams(messageID, toSourceID, fromSourceID)

    /**
     * Replaces the base class's random per-request id with the caller-supplied requestID.
     */
    override fun getRequestIdForIndex(index: Int) = requestID

    override fun getActionForIndex(index: Int) = "forward"
}
