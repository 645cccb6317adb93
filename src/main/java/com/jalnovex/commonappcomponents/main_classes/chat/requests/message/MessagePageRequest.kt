/*
 * Fetches one page of messages for a source and writes the returned elements to MessagesRealm
 * along with the first and last ids. When both ids are negative, an optional listener is told when
 * the store update starts and when it ends.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.requests.message

import com.jalnovex.commonappcomponents.main_classes.chat.models.params.MessagePageParams
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.PageElementsParams
import com.jalnovex.commonappcomponents.main_classes.realm.MessagesRealm

class MessagePageRequest(
    private val mSourceId: Long,
    private val mPage: Int,
    private val mLimit: Int,
    private val mFirstId: Long,
    private val mLastId: Long,
    private val mOnLastPageUpdateListener: OnLastPageUpdateListener?
) : BaseMessageRequest() {

    interface OnLastPageUpdateListener {
        fun onEndLastPageUpdate()
        fun onStartLastPageUpdate()
    }

    override fun getParamsForIndex(index: Int) = MessagePageParams(mSourceId, mPage, mLimit)
    override fun getActionForIndex(index: Int) = "page"

    override fun handleResultInternally(result: Any?) {
        if (result is PageElementsParams) {
            val elements = result.elements

            // Example: mFirstId -1 and mLastId -1 fire onStartLastPageUpdate, while 5 and -1 fire
            // nothing.
            if (mFirstId < 0 && mLastId < 0) {
                mOnLastPageUpdateListener?.onStartLastPageUpdate()
            }

            MessagesRealm.instance.updateMessages(
                elements,
                mSourceId,
                mFirstId,
                mLastId
            ) {
                // The end is reported inside the block passed to updateMessages, not right after
                // the call.
                if (mFirstId < 0 && mLastId < 0) {
                    mOnLastPageUpdateListener?.onEndLastPageUpdate()
                }
            }
        }
    }
}
