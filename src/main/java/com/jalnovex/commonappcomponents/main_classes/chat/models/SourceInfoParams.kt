/*
 * Reads a member count and a status string from JSON into this instance. A missing count decodes
 * as 0, and status is read through Utils.optString with an empty default.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.models

import com.jalnovex.commonappcomponents.main_classes.utils.Utils
import org.json.JSONObject

class SourceInfoParams : JsonDecodable {
    var membersAmount: Int = 0
    var status: String = ""

    override fun fromJson(json: JSONObject): SourceInfoParams {
        membersAmount = json.optInt("membersAmount")
        status = Utils.optString(json, "status", "")
        return this
    }
}
