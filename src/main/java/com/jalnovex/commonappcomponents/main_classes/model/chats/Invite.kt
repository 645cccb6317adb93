/*
 * Holds an invitation stored in Realm and keyed by id. fromJson fills it from a JSON object and
 * returns the same instance, so it can be chained after the constructor. getSourceTypeEnum maps
 * the stored sourceType string to a SourceType.
 */
package com.jalnovex.commonappcomponents.main_classes.model.chats

import android.text.TextUtils

import com.jalnovex.commonappcomponents.main_classes.chat.models.JsonDecodable
import com.jalnovex.commonappcomponents.main_classes.utils.DateTimeUtils
import com.jalnovex.commonappcomponents.main_classes.utils.Utils

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import org.json.JSONObject

open class Invite : RealmObject, JsonDecodable {

    @JvmField
    @PrimaryKey
    var id: Long;

    @JvmField
    var fromUser: Long;

    var toUser: Long;

    var sourceID: Long;

    var sourceType: String;

    var status: String;

    var insertTime: Long = 0;

    @JvmField
    var timestamp: Long = 0;

    @JvmField
    var user: User? = null;

    /**
     * Sets -1 and empty strings to mean not yet decoded; Realm also needs a constructor with no
     * arguments.
     */
    constructor() {
        id = -1
        fromUser = -1
        toUser = -1
        sourceID = -1
        sourceType = ""
        status = ""
    }

    /**
     * valueOf throws IllegalArgumentException for any name that is not a constant. That case is
     * swallowed, and the result falls back to SourceType.group.
     */
    fun getSourceTypeEnum(): SourceType {
        var type: SourceType? = null
        try {
            type = SourceType.valueOf(sourceType)
        } catch (ignored: IllegalArgumentException) {
        }

        if (type == null) {
            type = SourceType.group
        }
        return type
    }

    override fun fromJson(json: JSONObject): Invite {
        // optLong without a fallback returns 0 when the key is missing or not numeric, so these
        // four fields become 0 instead of keeping -1.
        id = json.optLong("id")
        fromUser = json.optLong("fromUser")
        toUser = json.optLong("toUser")
        sourceID = json.optLong("sourceID")
        sourceType = Utils.optString(json, "sourceType", sourceType)
        status = Utils.optString(json, "status", status)
        val insertTimeString = Utils.optString(json, "insertTime", "")
        if (!TextUtils.isEmpty(insertTimeString)) {
            insertTime = DateTimeUtils.parseDateWithNoLocale(
                insertTimeString,
                "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
            )
        }
        return this
    }
}
