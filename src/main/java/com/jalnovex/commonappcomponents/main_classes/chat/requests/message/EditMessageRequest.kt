/*
 * Sends one "edit" action carrying the source id, message id and new content; the reply gets no
 * local handling.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.requests.message

import com.jalnovex.commonappcomponents.main_classes.chat.models.params.EditMessageParams

class EditMessageRequest(
    private val mSourceId: Long,
    private val mMessageId: Long,
    private val mContent: String
) : BaseMessageRequest() {

    override fun getParamsForIndex(index: Int) =
        EditMessageParams(mSourceId, mMessageId, mContent)

    override fun getActionForIndex(index: Int) = "edit"
}
