/*
 * Decodes a source ID and a target ID from JSON, and each becomes 0 when its key is absent.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.models.params

import org.json.JSONObject

class SourceIdTargetIdParams(
    sourceID: Long = 0,
    var targetID: Long = 0
) : SourceIdParams(sourceID) {

    override fun fromJson(json: JSONObject): SourceIdTargetIdParams {
        super.fromJson(json)
        targetID = json.optLong("targetID")
        return this
    }
}
