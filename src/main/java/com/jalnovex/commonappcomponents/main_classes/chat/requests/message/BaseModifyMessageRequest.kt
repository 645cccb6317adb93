/*
 * Base for single-message actions whose params are just the source id and message id; subclasses
 * pick the action.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.requests.message

import com.jalnovex.commonappcomponents.main_classes.chat.models.params.BasicMessageParams

abstract class BaseModifyMessageRequest(
    protected var mSourceId: Long,
    protected var mMessageId: Long
) : BaseMessageRequest() {

    override fun getParamsForIndex(index: Int) = BasicMessageParams(mSourceId, mMessageId)
}
