/*
 * Turns a params value sent as a JSON string into a JSONObject.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.models

import org.json.JSONException
import org.json.JSONObject

class ContentObject : JsonDecodable {

    var params: JSONObject? = null

    override fun fromJson(json: JSONObject): ContentObject {
        // A missing key gives an empty string, which fails to parse, so params ends up as an empty
        // JSONObject and not null.
        val paramsString = json.optString("params")
        paramsString?.let {
            params = try {
                JSONObject(it)
            } catch (exception: JSONException) {
                JSONObject()
            }
        }
        return this
    }
}
