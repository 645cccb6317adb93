/*
 * Models a chat message stored in Realm and keyed by id. fromJson decodes it from JSON, changing
 * this instance and returning it. The parsed type string, read through the messageType getter,
 * decides which JSON shape of attachments is read and whether notificationType is read, so type
 * must be set before those branches. Attachments are added to the resources RealmList as Resource
 * objects. sourceType, type and notificationType stay raw strings and are mapped to enums on each
 * read.
 */
package com.jalnovex.commonappcomponents.main_classes.model.chats

import android.text.TextUtils
import android.util.Log

import com.jalnovex.commonappcomponents.main_classes.chat.models.JsonDecodable
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.notification.NotificationType
import com.jalnovex.commonappcomponents.main_classes.utils.DateTimeUtils
import com.jalnovex.commonappcomponents.main_classes.utils.Logger
import com.jalnovex.commonappcomponents.main_classes.utils.Utils

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import org.json.JSONException
import org.json.JSONObject

open class Message : RealmObject, JsonDecodable {

    @JvmField
    @PrimaryKey
    var id: Long

    @JvmField
    var type: String

    @JvmField
    var userID: Long

    @JvmField
    var sourceID: Long

    var sourceType: String

    @JvmField
    var content: String

    /**
     * Set only in fromJson and derived from content, so it matches content just after decoding.
     */
    @JvmField
    var contentLowercase: String

    @JvmField
    var readersAmount: Int

    @JvmField
    var requestID: String

    @JvmField
    var resources: RealmList<Resource>

    @JvmField
    var timestamp: Long

    @JvmField
    var insertTime: Long = 0

    @JvmField
    var notificationType: String

    @JvmField
    var replyToId: Long

    @JvmField
    var forwardFromMessageID: Long

    @JvmField
    var forwardFromSourceID: Long

    @JvmField
    var forwardFromUserID: Long

    var sipImMessageSend: Boolean = false

    @JvmField
    var smsId: Long = 0

    /**
     * Uses -1 and empty strings as not-set values. The resources list starts empty, and fromJson
     * appends to it.
     */
    constructor() {
        id = -1
        type = ""
        userID = -1
        sourceID = -1
        sourceType = ""
        content = ""
        contentLowercase = ""
        readersAmount = -1
        resources = RealmList()
        requestID = ""
        timestamp = -1
        notificationType = ""

        replyToId = -1
        forwardFromMessageID = -1
        forwardFromSourceID = -1
        forwardFromUserID = -1
    }

    fun hasAttachments(): Boolean {
        return resources.size > 0
    }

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

    /**
     * Recomputed on every access from the type string. Any name that MessageType.valueOf rejects,
     * for example one that differs only in case, maps to simple.
     */
    val messageType: MessageType get() {
        var type: MessageType? = null
        try {
            type = MessageType.valueOf(this.type)
        } catch (ignored: IllegalArgumentException) {
        }

        if (type == null) {
            type = MessageType.simple
        }
        return type
    }

    val notificationTypeEnum: NotificationType get() {
        return NotificationType.from(notificationType)
    }

    override fun fromJson(json: JSONObject): Message {
        try {
            // json.optLong and json.optInt with a fallback return it when the key is missing, so
            // absent keys leave the constructor defaults in place.
            id = json.optLong("id", id)
            type = Utils.optString(json, "type", type)
            userID = json.optLong("userID", userID)
            sourceID = json.optLong("sourceID", sourceID)
            sourceType = Utils.optString(json, "sourceType", sourceType)
            content = Utils.optString(json, "content", content)
            contentLowercase = content.toLowerCase()
            readersAmount = json.optInt("readersAmount", readersAmount)
            // Reads the type set just above: simple messages carry a resources array, and every
            // other type carries a single resource object. Entries are appended, so decoding into
            // an instance that already holds resources adds to them.
            if (messageType == MessageType.simple) {
                val resourcesJsonArray = json.optJSONArray("resources")
                if (resourcesJsonArray != null) {
                    var i = 0
                    val length = resourcesJsonArray.length()
                    // The length check keeps the do-while from calling getJSONObject(0) on an
                    // empty array. getJSONObject throws JSONException for an entry that is not an
                    // object, which ends decoding at the catch below.
                    if (length > 0) {
                        do {
                            val resourceJson = resourcesJsonArray.getJSONObject(i++)
                            val resource = Resource().fromJson(resourceJson)
                            resources.add(resource)
                        } while (i < length)
                    }
                }
            } else {
                val resourceJson = json.optJSONObject("resource")
                if (resourceJson != null) {
                    val resource = Resource().fromJson(resourceJson)
                    resources.add(resource)
                }
            }
            val insertTimeString = Utils.optString(json, "insertTime", "")
            if (!TextUtils.isEmpty(insertTimeString)) {
                insertTime = DateTimeUtils.parseDateWithNoLocale(
                    insertTimeString,
                    "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
                )
            }
            requestID = Utils.optString(json, "requestID", requestID)
            // notificationType is read only for notification messages; for other types it keeps
            // its earlier value.
            if (messageType == MessageType.notification) {
                notificationType = Utils.optString(json, "notificationType", notificationType)
            }

            var obj = json.optJSONObject("reply")
            if (obj != null) {
                // These optLong calls have no fallback, so a reply or forward object that lacks a
                // key yields 0 instead of -1.
                replyToId = obj.optLong("toID")
            }
            obj = json.optJSONObject("forward")
            if (obj != null) {
                forwardFromMessageID = obj.optLong("fromMessageID")
                forwardFromSourceID = obj.optLong("fromSourceID")
                forwardFromUserID = obj.optLong("fromUserID")
            }
        } catch (e: JSONException) {
            Logger.d(this.javaClass.simpleName, Log.getStackTraceString(e))
        }

        return this
    }
}
