/*
 * Reads the "get" and "set" strings of a JSON object into this instance and returns it.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.models.params.resource_routes

import com.jalnovex.commonappcomponents.main_classes.chat.models.JsonDecodable
import org.json.JSONObject

class GetSetUrl : JsonDecodable {
    var get = ""
    var set = ""
    override fun fromJson(json: JSONObject): GetSetUrl {
        // A missing key keeps the prior value.
        get = json.optString("get", get)
        set = json.optString("set", set)
        return this
    }
}
