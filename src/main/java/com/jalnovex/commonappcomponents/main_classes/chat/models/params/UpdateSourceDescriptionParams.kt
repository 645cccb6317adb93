/*
 * Decodes a source ID and a description; the no-argument constructor starts at -1 and an empty
 * string for fromJson to fill.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.models.params

import com.jalnovex.commonappcomponents.main_classes.chat.models.JsonDecodable
import com.jalnovex.commonappcomponents.main_classes.utils.Utils
import org.json.JSONObject

class UpdateSourceDescriptionParams(
    sourceID: Long, var description: String
) : SourceIdParams(sourceID), JsonDecodable {

    constructor() : this(-1, "")

    override fun fromJson(json: JSONObject): UpdateSourceDescriptionParams {
        super.fromJson(json)
        // Passes an empty string as the fallback rather than the current description.
        description = Utils.optString(json, "description", "")
        return this
    }
}
