/*
 * Decodes an error code and an error message from JSON into this instance.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.models.params

import com.jalnovex.commonappcomponents.main_classes.chat.models.JsonDecodable
import com.jalnovex.commonappcomponents.main_classes.utils.Utils
import org.json.JSONObject

class ErrorParams : JsonDecodable {
    var code: Int = -1
    var message: String = ""

    override fun fromJson(json: JSONObject): ErrorParams {
        // The code starts at -1, but optInt returns 0 for an absent key. The message falls back to
        // its current value, which starts empty.
        code = json.optInt("code")
        message = Utils.optString(json, "message", message)
        return this
    }
}
