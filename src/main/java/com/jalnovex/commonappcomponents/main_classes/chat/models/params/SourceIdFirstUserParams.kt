/*
 * Decodes a source ID together with an optional nested user object.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.models.params

import com.jalnovex.commonappcomponents.main_classes.model.chats.User
import org.json.JSONObject

class SourceIdFirstUserParams : SourceIdParams() {
    @JvmField
    var user: User? = null

    override fun fromJson(json: JSONObject): SourceIdFirstUserParams {
        super.fromJson(json)
        // When the key is missing or is not an object, user keeps its prior value, which is null
        // by default.
        json.optJSONObject("user")?.let { user = User().fromJson(it) }
        return this
    }
}
