/*
 * Decodes a source ID and a new name, falling back to the current name instead of an empty string.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.models.params

import com.jalnovex.commonappcomponents.main_classes.utils.Utils
import org.json.JSONObject

class UpdateNameParams(
    sourceID: Long,
    var name: String?
) : SourceIdParams(sourceID) {

    /**
     * fromJson asserts name is non-null, so this constructor starts it as an empty string.
     */
    constructor() : this(0, "")

    override fun fromJson(json: JSONObject): UpdateNameParams {
        super.fromJson(json)
        // Keeps the current name when the key is absent
        name = Utils.optString(json, "name", name!!)
        return this
    }
}
