/*
 * Decodes the top-level routes: a domain string plus optional avatar routes and message routes,
 * with nested objects handed to GetSetUrl and Messages.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.models.params.resource_routes

import com.jalnovex.commonappcomponents.main_classes.chat.models.JsonDecodable
import org.json.JSONObject

class ResourceRoutes : JsonDecodable {
    var domain = ""
    var avatars: GetSetUrl? = null
    var messages: Messages? = null

    override fun fromJson(json: JSONObject): ResourceRoutes {
        // An absent "domain" leaves the current value.
        domain = json.optString("domain", domain)
        json.optJSONObject("avatars")?.let {
            avatars = GetSetUrl().fromJson(it)
        }
        json.optJSONObject("messages")?.let {
            messages = Messages().fromJson(it)
        }
        return this
    }
}
