/*
 * Sends a "leave" source action carrying only the source id in SourceIdParams. No result handling
 * is overridden here.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.requests.source

import com.jalnovex.commonappcomponents.main_classes.chat.models.params.SourceIdParams

class SourceLeaveRequest(private val mSourceId:Long): BaseSourceRequest() {

    override fun getActionForIndex(index: Int): String? {
        return "leave"
    }

    override fun getParamsForIndex(index: Int): Any? {
        return SourceIdParams(mSourceId)
    }

}
