/*
 * Decodes a source ID and a user ID from JSON, and each becomes 0 when its key is absent.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.models.params

import org.json.JSONObject

class SourceIdUserIdParams(
    sourceID: Long = 0,
    var userID: Long = 0
) : SourceIdParams(sourceID) {

    override fun fromJson(json: JSONObject): SourceIdUserIdParams {
        super.fromJson(json)
        userID = json.optLong("userID")
        return this
    }
}
