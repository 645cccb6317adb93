/*
 * Contract for models decoded from a JSONObject; the implementations here fill their own fields
 * and return this.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.models

import org.json.JSONObject

interface JsonDecodable {
    fun fromJson(json: JSONObject): JsonDecodable
}
