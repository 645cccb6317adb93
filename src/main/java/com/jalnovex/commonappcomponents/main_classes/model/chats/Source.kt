/*
 * Decodes a chat source from a JSON object into a Realm-persisted record and hands nested
 * messages, member and settings objects to their own decoders. fromJson fills the receiver in
 * place and returns it, so it can be chained after a constructor. The type string is read first,
 * and sourceType, which is derived from it, decides whether task deadline and status are read.
 */
package com.jalnovex.commonappcomponents.main_classes.model.chats

import android.text.TextUtils
import android.util.Log

import com.jalnovex.commonappcomponents.main_classes.chat.models.JsonDecodable
import com.jalnovex.commonappcomponents.main_classes.utils.DateTimeUtils
import com.jalnovex.commonappcomponents.main_classes.utils.Logger
import com.jalnovex.commonappcomponents.main_classes.utils.Utils

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

open class Source : RealmObject(), JsonDecodable {
    @PrimaryKey
    @JvmField
    var id: Long = -1
    @JvmField
    var isMyUserAdmin = false
    var type = ""
    @JvmField
    var member: SourceMember? = null
    @JvmField
    var settings: SourceSettings? = null
    @JvmField
    var messages = RealmList<Message>()
    @JvmField
    var users = RealmList<User>()
    @JvmField
    var firstUser: User? = null
    var interlocutorID: Long = -1
    @JvmField
    var insertTime: Long = 0
    @JvmField
    var timestamp: Long = 0
    @JvmField
    var name: String = ""
    @JvmField
    var description: String = ""
    @JvmField
    var lastUpdateTime: Long = 0
    @JvmField
    var lastMessageContent: String = ""
    @JvmField
    var lastDisplayName: String = ""
    @JvmField
    var lastDisplayNameLowercased: String = ""
    @JvmField
    var lastUnreadCount = 0
    @JvmField
    var lastUnreadCountIncrements = 0
    @JvmField
    var membersAmount = 0
    @JvmField
    var taskDeadline: Long = 0
    @JvmField
    var taskStatus: String? = ""

    /**
     * Most scalar fields pass their current value as the default, so a missing key keeps the old
     * value; description instead resets to empty. A JSONException stops parsing partway: earlier
     * assignments stay, the error is logged, and the partly filled object is still returned.
     */
    override fun fromJson(json: JSONObject): Source {
        try {
            this.id = json.optLong("id", this.id)
            this.type = Utils.optString(json, "type", this.type)

            val insertTime = json.optString("insertTime", "")
            if (!TextUtils.isEmpty(insertTime)) {
                this.insertTime = DateTimeUtils.parseDateWithNoLocale(insertTime, "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
            }
            // Decoded messages are appended to the existing list and never replace it, so decoding
            // the same JSON twice into one object doubles its messages.
            val messages: JSONArray? = json.optJSONArray("messages")
            if (messages != null) {
                var j = 0
                val jLength: Int = messages.length()
                // The guard is needed because a do-while runs its body before the check.
                // getJSONObject throws for an element that is not an object, which aborts the rest
                // of fromJson.
                if (jLength > 0) {
                    do {
                        val jsonMessage: JSONObject = messages.getJSONObject(j++)
                        this.messages.add(Message().fromJson(jsonMessage))
                    } while (j < jLength)
                }
            }
            val member: JSONObject? = json.optJSONObject("member")
            if (member != null) {
                this.member = SourceMember().fromJson(member)
            }
            val settings: JSONObject? = json.optJSONObject("settings")
            if (settings != null) {
                this.settings = SourceSettings().fromJson(settings)
            }
            this.interlocutorID = json.optLong("interlocutorID", this.interlocutorID)
            this.membersAmount = json.optInt("membersAmount", this.membersAmount)
            this.name = Utils.optString(json, "name", this.name)
            this.description = Utils.optString(json, "description", "")
            // Uses the type just read: "task" takes this branch, and a missing type falls back to
            // the previously held one. Other types leave taskDeadline and taskStatus untouched.
            if (sourceType == SourceType.task) {
                val taskDeadline = Utils.optString(json, "deadlineTime", "")
                if (!TextUtils.isEmpty(taskDeadline)) this.taskDeadline = DateTimeUtils.parseDateWithNoLocale(taskDeadline, "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                this.taskStatus = Utils.optString(json, "status", "")
            }
        } catch (e: JSONException) {
            Logger.d(javaClass.simpleName, Log.getStackTraceString(e))
        }
        return this
    }

    /**
     * valueOf needs the exact constant name, so an empty, unknown or differently cased string such
     * as "Task" yields group.
     */
    val sourceType: SourceType
        get() = try {
            SourceType.valueOf(type)
        } catch (e: IllegalArgumentException) {
            SourceType.group
        }

    /**
     * A null taskStatus becomes the empty name, which resolves to NONE.
     */
    val taskStatusEnum: TaskStatus
        get() = TaskStatus.from(taskStatus ?: "")
}
