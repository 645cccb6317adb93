/*
 * Base for parameters keyed by a source ID; subclasses call super.fromJson first and then read
 * their own keys.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.models.params

import com.jalnovex.commonappcomponents.main_classes.chat.models.JsonDecodable
import org.json.JSONObject

open class SourceIdParams(
    @JvmField var sourceID: Long = 0
) : JsonDecodable {

    override fun fromJson(json: JSONObject): SourceIdParams {
        sourceID = json.optLong("sourceID")
        return this
    }
}
