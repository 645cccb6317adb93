/*
 * Wraps one invite ID, which is either given to the constructor or read from JSON. A missing key
 * decodes as 0, which matches the default.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.models.params

import com.jalnovex.commonappcomponents.main_classes.chat.models.JsonDecodable
import org.json.JSONObject

class InviteIdParams : JsonDecodable {
    var inviteID: Long = 0

    constructor()
    constructor(inviteID: Long) {
        this.inviteID = inviteID
    }

    override fun fromJson(json: JSONObject): InviteIdParams {
        inviteID = json.optLong("inviteID")
        return this
    }
}
