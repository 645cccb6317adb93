/*
 * Decodes optional "attachments", "audio" and "video" entries, each into its own GetSetUrl;
 * fromJson mutates this instance and returns it.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.models.params.resource_routes

import com.jalnovex.commonappcomponents.main_classes.chat.models.JsonDecodable
import org.json.JSONObject

class Messages : JsonDecodable {
    var attachments: GetSetUrl? = null
    var audio: GetSetUrl? = null
    var video: GetSetUrl? = null

    override fun fromJson(json: JSONObject): Messages {
        // optJSONObject yields null for a missing or non-object entry, so that field keeps its
        // previous value, which is null on a new instance.
        json.optJSONObject("attachments")?.let {
            attachments = GetSetUrl().fromJson(it)
        }
        json.optJSONObject("audio")?.let {
            audio = GetSetUrl().fromJson(it)
        }
        json.optJSONObject("video")?.let {
            video = GetSetUrl().fromJson(it)
        }
        return this
    }
}
