/*
 * Describes a message attachment stored in Realm and keyed by publicUrl. fromJson fills it from
 * JSON and returns the same instance.
 */
package com.jalnovex.commonappcomponents.main_classes.model.chats

import android.text.TextUtils

import com.jalnovex.commonappcomponents.main_classes.chat.models.JsonDecodable
import com.jalnovex.commonappcomponents.main_classes.utils.Utils

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.util.UUID

import org.json.JSONObject

open class Resource : RealmObject, JsonDecodable {

    var path: String;

    var name: String;

    var originalName: String;

    @JvmField
    @PrimaryKey
    var publicUrl: String;

    @JvmField
    var localUrl: String? = null;

    var size: Long = 0;

    var encoding: String;

    var mimeType: String;

    /**
     * True only when both URLs are non-empty and equal, for example when publicUrl has been set to
     * the same value as localUrl.
     */
    val isUploading: Boolean
        get() = !TextUtils.isEmpty(publicUrl) && !TextUtils.isEmpty(localUrl)
                && publicUrl == localUrl

    constructor() {
        path = ""
        name = ""
        originalName = ""
        // A random UUID gives each new instance a distinct primary key until fromJson supplies
        // publicURL.
        publicUrl = UUID.randomUUID().toString()
        encoding = ""
        mimeType = ""
    }

    override fun fromJson(json: JSONObject): Resource {
        path = Utils.optString(json, "path", path)
        name = Utils.optString(json, "name", name)
        originalName = Utils.optString(json, "originalName", originalName)
        // The JSON key is spelled publicURL, unlike the field.
        publicUrl = Utils.optString(json, "publicURL", publicUrl)
        size = json.optLong("size", size)
        encoding = Utils.optString(json, "encoding", encoding)
        mimeType = Utils.optString(json, "mimeType", mimeType)
        return this
    }

}
