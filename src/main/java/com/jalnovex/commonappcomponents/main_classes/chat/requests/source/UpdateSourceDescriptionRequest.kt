/*
 * Sends an "updateDescription" source action with the source id and the new description text,
 * wrapped in UpdateSourceDescriptionParams.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.requests.source

import com.jalnovex.commonappcomponents.main_classes.chat.models.params.UpdateSourceDescriptionParams

class UpdateSourceDescriptionRequest(private val sourceId: Long, private val description: String) : BaseSourceRequest() {

    override fun getActionForIndex(index: Int): String? {
        return "updateDescription"
    }

    override fun getParamsForIndex(index: Int): Any? {
        return UpdateSourceDescriptionParams(sourceId, description)
    }
}
