/*
 * Requests deletion of a source, sending its id together with a type that defaults to group.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.requests.source

import com.jalnovex.commonappcomponents.main_classes.chat.models.params.SourceIdSourceTypeParams
import com.jalnovex.commonappcomponents.main_classes.model.chats.SourceType

class DeleteSourceRequest(private val mSourceId:Long,
                          private val sourceType: SourceType = SourceType.group): BaseSourceRequest() {

    override fun getActionForIndex(index: Int): String? {
        return "delete"
    }

    /**
     * The type is sent as the enum constant's name.
     */
    override fun getParamsForIndex(index: Int): Any? {
        return SourceIdSourceTypeParams(mSourceId, sourceType.name)
    }
}
