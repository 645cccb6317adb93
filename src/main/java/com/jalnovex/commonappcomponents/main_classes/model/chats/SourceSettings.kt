/*
 * Reduces a source's settings JSON to its auto-delete message options.
 */
package com.jalnovex.commonappcomponents.main_classes.model.chats

import com.jalnovex.commonappcomponents.main_classes.chat.models.JsonDecodable
import com.jalnovex.commonappcomponents.main_classes.utils.Utils

import io.realm.RealmObject

import org.json.JSONObject

open class SourceSettings : RealmObject(), JsonDecodable {
    var autoDeleteMessagesActivatorID: Long = -1
    var autoDeleteMessagesDelay = -1
    var autoDeleteMessages = false
    var timestamp: Long = 0

    override fun fromJson(json: JSONObject): SourceSettings {
        // If the AUTO_DELETE_MESSAGES_v2 object is present, it enables auto-delete and supplies
        // changerID and delay, each 0 if missing. Without it, only "enable" under
        // AUTO_DELETE_MESSAGES turns auto-delete on.
        val autoDeleteMessagesObj: JSONObject? =
            json.optJSONObject("AUTO_DELETE_MESSAGES_v2")
        if (autoDeleteMessagesObj != null) {
            autoDeleteMessages = true
            autoDeleteMessagesActivatorID = autoDeleteMessagesObj.optLong("changerID")
            autoDeleteMessagesDelay = autoDeleteMessagesObj.optInt("delay")
        } else {
            autoDeleteMessages =
                Utils.optString(json, "AUTO_DELETE_MESSAGES", "") == "enable"
        }
        return this
    }
}
