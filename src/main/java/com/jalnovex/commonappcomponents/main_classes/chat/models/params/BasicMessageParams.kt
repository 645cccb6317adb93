/*
 * Identifies a message by source ID and message ID, either set through the constructor or decoded
 * from JSON. The class is open, so subclasses such as EditMessageParams add fields to it. Missing
 * keys decode as 0.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.models.params

import com.jalnovex.commonappcomponents.main_classes.chat.models.JsonDecodable
import org.json.JSONObject

open class BasicMessageParams : JsonDecodable {

    var sourceID: Long = 0
    var messageID: Long = 0

    constructor()
    constructor(sourceID: Long, messageID: Long) {
        this.sourceID = sourceID
        this.messageID = messageID
    }

    override fun fromJson(json: JSONObject): BasicMessageParams {
        sourceID = json.optLong("sourceID")
        messageID = json.optLong("messageID")
        return this
    }
}
