/*
 * Decodes a login reply into an optional user, lists of sources grouped by key, and optional
 * resource routes. User, Source and ResourceRoutes each decode their own object. A JSONException
 * stops decoding at the point where it occurs and is logged. Fields filled before that stay set,
 * and the partly filled instance is still returned.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.models.params

import android.util.Log
import com.jalnovex.commonappcomponents.main_classes.chat.models.JsonDecodable
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.resource_routes.ResourceRoutes
import com.jalnovex.commonappcomponents.main_classes.model.chats.Source
import com.jalnovex.commonappcomponents.main_classes.model.chats.User
import com.jalnovex.commonappcomponents.main_classes.utils.Logger
import org.json.JSONException
import org.json.JSONObject

class LoginResponseParams : JsonDecodable {

    var user: User? = null

    var sources: MutableMap<String, List<Source>> = HashMap()

    var resourceRoutes: ResourceRoutes? = null

    override fun fromJson(json: JSONObject): LoginResponseParams {
        try {

            json.optJSONObject("user")?.let { user = User().fromJson(it) }

            json.optJSONObject("sources")?.let {
                // Every key gets an entry. A value that is not an array maps to an empty list.
                for (key in it.keys()) {
                    val sourcesArray = it.optJSONArray(key)
                    val list = mutableListOf<Source>()
                    sourcesArray?.let {
                        var index = 0
                        val size = it.length()
                        // The size check keeps the do-while from reading index 0 of an empty
                        // array. For three entries, it reads indexes 0, 1 and 2.
                        if (size > 0) {
                            do {
                                list.add(Source().fromJson(it.getJSONObject(index++)))
                            } while (index < size)
                        }
                    }
                    sources[key] = list
                }
            }

            json.optJSONObject("resourceRoutes")?.let {
                resourceRoutes = ResourceRoutes().fromJson(it)
            }
        } catch (exception: JSONException) {
            Logger.d(LoginResponseParams::class.java.simpleName, Log.getStackTraceString(exception))
        }
        return this
    }
}
