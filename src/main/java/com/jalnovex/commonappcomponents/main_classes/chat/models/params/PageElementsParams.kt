/*
 * Decodes one page of chat messages: fromJson sets the page number and builds elements from the
 * JSON array, then returns this same instance.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.models.params

import com.jalnovex.commonappcomponents.main_classes.chat.models.JsonDecodable
import com.jalnovex.commonappcomponents.main_classes.model.chats.Message
import org.json.JSONObject

class PageElementsParams : JsonDecodable {
    var page: Int = 0
    lateinit var elements: Array<Message>

    override fun fromJson(json: JSONObject): PageElementsParams {
        page = json.optInt("page")

        val elementsJson = json.optJSONArray("elements")
        elements = mutableListOf<Message>().also {
            // If the elements array is missing, elements is empty; entries that are not objects
            // are skipped.
            elementsJson?.let { array ->
                for (i in 0 until array.length()) {
                    array.optJSONObject(i)?.let { messageJson -> it.add(Message().fromJson(messageJson)) }
                }
            }
        }.toTypedArray()

        return this
    }
}
