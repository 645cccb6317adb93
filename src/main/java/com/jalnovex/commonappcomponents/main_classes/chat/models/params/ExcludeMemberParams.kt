/*
 * Decodes the executor and target user IDs of a member exclusion from JSON.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.models.params

import com.jalnovex.commonappcomponents.main_classes.chat.models.JsonDecodable
import org.json.JSONObject

class ExcludeMemberParams : JsonDecodable {

    var executorID: Long = 0
    var targetUser: Long = 0

    override fun fromJson(json: JSONObject): ExcludeMemberParams {
        // Absent keys give -1 here, not the field default of 0, so -1 marks a value missing from
        // the JSON.
        executorID = json.optLong("executorID", -1)
        targetUser = json.optLong("targetUser", -1)
        return this
    }
}
