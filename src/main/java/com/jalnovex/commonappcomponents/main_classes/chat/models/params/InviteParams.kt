/*
 * Decodes an invite's sender and recipient user IDs. The fields start at -1, but absent keys
 * decode as 0 because optLong defaults to 0.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.models.params

import com.jalnovex.commonappcomponents.main_classes.chat.models.JsonDecodable
import org.json.JSONObject

class InviteParams : JsonDecodable {
    var fromUser: Long = -1
    var toUser: Long = -1

    override fun fromJson(json: JSONObject): InviteParams {
        fromUser = json.optLong("fromUser")
        toUser = json.optLong("toUser")
        return this
    }
}
