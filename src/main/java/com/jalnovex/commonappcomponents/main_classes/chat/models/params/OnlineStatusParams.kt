/*
 * Reads a user ID through UserIdParams and an online flag from the status key. A missing key means
 * false.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.models.params

import org.json.JSONObject

class OnlineStatusParams : UserIdParams() {

    var online: Boolean = false

    override fun fromJson(json: JSONObject): OnlineStatusParams {
        super.fromJson(json)
        online = json.optBoolean("status")
        return this
    }
}
