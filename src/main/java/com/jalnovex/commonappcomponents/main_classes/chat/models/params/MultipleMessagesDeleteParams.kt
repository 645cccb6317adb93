/*
 * Lists the message IDs in one source to delete. They are built directly or decoded from JSON,
 * with the source ID read by the superclass.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.models.params

import org.json.JSONObject

class MultipleMessagesDeleteParams(sourceId: Long = -1, var messageIDs: Array<Long> = arrayOf()) :
    SourceIdParams(sourceId) {

    override fun fromJson(json: JSONObject): MultipleMessagesDeleteParams {
        super.fromJson(json)
        // If messageIDs is absent or not an array, the current array stays unchanged.
        json.optJSONArray("messageIDs")?.let {
            val list = mutableListOf<Long>()
            val size = it.length()
            if (size > 0) {
                var index = 0
                do {
                    // optLong gives 0 for non-numeric entries, and only IDs above 0 are kept, so
                    // [5, "x", -2, 7] yields [5, 7].
                    val id = it.optLong(index++)
                    if (id > 0) {
                        list.add(id)
                    }
                } while (index < size)
            }
            messageIDs = list.toTypedArray()
        }
        return this
    }
}
