/*
 * Decodes one membership entry of a source from JSON into a Realm record; fromJson fills the
 * receiver in place and returns it.
 */
package com.jalnovex.commonappcomponents.main_classes.model.chats

import android.text.TextUtils

import com.jalnovex.commonappcomponents.main_classes.chat.models.JsonDecodable
import com.jalnovex.commonappcomponents.main_classes.utils.DateTimeUtils
import com.jalnovex.commonappcomponents.main_classes.utils.Utils

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import org.json.JSONObject

open class SourceMember : RealmObject(), JsonDecodable {
    @PrimaryKey
    var id: Long = -1
    var userID: Long = -1
    var sourceType = ""
    var role = ""
    var joinStatus = ""
    var insertTime: Long = -1
    var timestamp: Long = 0
    @JvmField
    var lastReadMessageID: Long = 0
    override fun fromJson(json: JSONObject): SourceMember {
        // optLong without a default gives 0 for a missing or non-numeric key, so id and userID
        // become 0 rather than keeping -1.
        id = json.optLong("id")
        userID = json.optLong("userID")
        sourceType = Utils.optString(json, "sourceType", sourceType)
        role = Utils.optString(json, "role", role)
        joinStatus = Utils.optString(json, "joinStatus", joinStatus)

        // isNull is true both for an explicit JSON null and for an absent key; either case leaves
        // the stored lastReadMessageID unchanged instead of resetting it.
        val lastReadMessageID: Long? = if (!json.isNull("lastReadMessageID")) {
            json.optLong("lastReadMessageID")
        } else {
            null
        }
        if (lastReadMessageID != null) {
            this.lastReadMessageID = lastReadMessageID
        }
        // insertTime stays at its prior value, -1 on a fresh object, unless a non-empty date
        // string is present.
        val insertTime = Utils.optString(json, "insertTime", "")
        if (!TextUtils.isEmpty(insertTime)) {
            this.insertTime = DateTimeUtils.parseDateWithNoLocale(insertTime, "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
        }
        return this
    }
}
