/*
 * Holds the reader count for one message, which fromJson fills in place.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.models.params

import com.jalnovex.commonappcomponents.main_classes.chat.models.JsonDecodable
import org.json.JSONObject

class ReadersAmountParams : JsonDecodable {
    var messageID: Long = -1
    var readersAmount: Int = -1

    override fun fromJson(json: JSONObject): ReadersAmountParams {
        // Absent keys decode to 0, which replaces the -1 defaults.
        messageID = json.optLong("messageID")
        readersAmount = json.optInt("readersAmount")

        return this
    }
}
