/*
 * Base for parameters keyed by a user ID; fromJson sets userID, which is 0 if absent, and returns
 * this.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.models.params

import com.jalnovex.commonappcomponents.main_classes.chat.models.JsonDecodable
import org.json.JSONObject

open class UserIdParams : JsonDecodable {
    var userID: Long = 0

    override fun fromJson(json: JSONObject): UserIdParams {
        userID = json.optLong("userID")
        return this
    }
}
