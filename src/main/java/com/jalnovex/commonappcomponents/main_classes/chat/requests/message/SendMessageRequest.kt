/*
 * Describes sending one new message under a caller-supplied request id, turning its content, type,
 * resource ids and optional reply target into SendMessageParams.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.requests.message

import com.jalnovex.commonappcomponents.main_classes.chat.models.params.ReplyParams
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.SendMessageParams
import com.jalnovex.commonappcomponents.main_classes.model.chats.MessageType

class SendMessageRequest(private val mContent:String,
                              private val mResources:Array<Long>,
                              private val mType:MessageType,
                              private val mRequestId:String,
                              private val mSourceId:Long,
                              private val mReplyToId:Long? = null): BaseMessageRequest() {
    override fun getActionForIndex(index: Int): String? {
        return "send"
    }

    override fun enqueue(): Boolean {
        return false
    }

    override fun getRequestIdForIndex(index: Int): String? {
        return mRequestId
    }

    override fun getParamsForIndex(index: Int): Any? {
        // Simple messages carry the whole resource array. Any other type drops the array and sends
        // only the first resource id, or null when mResources is empty.
        val params = if (mType == MessageType.simple) {
            SendMessageParams(mSourceId, mType.name, mContent, mResources)
        } else {
            SendMessageParams(mSourceId, mType.name, mContent, null, if (mResources.isNotEmpty()) mResources[0] else null, null)
        }
        // A reply is attached only for a positive mReplyToId, so a null, 0 or negative id leaves
        // params.reply unset.
        mReplyToId?.let {
            if (it > 0) {
                params.reply = ReplyParams(it)
            }
        }
        return params
    }
}
