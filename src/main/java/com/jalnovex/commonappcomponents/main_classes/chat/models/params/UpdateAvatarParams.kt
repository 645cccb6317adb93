/*
 * Decodes a user ID and an optional avatar resource, with the user ID read first through
 * UserIdParams.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.models.params

import com.jalnovex.commonappcomponents.main_classes.model.chats.Resource
import org.json.JSONObject

class UpdateAvatarParams : UserIdParams() {
    var avatar: Resource? = null

    override fun fromJson(json: JSONObject): UpdateAvatarParams {
        super.fromJson(json)
        // If the avatar key is absent, avatar is left unchanged.
        json.optJSONObject("avatar")?.let { avatar = Resource().fromJson(it) }
        return this
    }
}
