/*
 * Builds a SyncedContact from a JSON object's string fields contact and login, as a Gson
 * deserializer. The contact value may be rewritten before it is stored, while login is copied
 * unchanged.
 */
package com.jalnovex.commonappcomponents.main_classes.api.deserializers

import android.text.TextUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.jalnovex.commonappcomponents.main_classes.model.SyncedContact
import java.lang.reflect.Type

class SyncedContactsDeserializer : JsonDeserializer<SyncedContact> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext,
    ): SyncedContact {
        val jsonObject = json.asJsonObject
        val contact = SyncedContact()
        var contactStr = jsonObject["contact"].asString
        // A contact starting with a space is trimmed and prefixed with '+'
        if (!TextUtils.isEmpty(contactStr) && contactStr.startsWith(" ")) {
            // The trim drops every leading and trailing character at or below a space, so " 4915 "
            // becomes "+4915"; a value such as "4915 " does not start with a space and is stored
            // untouched.
            contactStr = "+" + contactStr.trim { it <= ' ' }
        }
        contact.setContact(contactStr)
        contact.setLogin(jsonObject["login"].asString)
        return contact
    }
}
