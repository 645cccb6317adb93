/*
 * A Realm-stored chat user that fills itself from a JSON object and derives its display name,
 * photo URL and kind from a linked contact, an avatar or stored strings. fromJson writes onto the
 * current instance and returns it, so any key the JSON lacks leaves the earlier value in place.
 */
package com.jalnovex.commonappcomponents.main_classes.model.chats

import android.text.TextUtils
import android.util.Log

import com.jalnovex.commonappcomponents.main_classes.chat.models.JsonDecodable
import com.jalnovex.commonappcomponents.main_classes.model.ContactsBookItem
import com.jalnovex.commonappcomponents.main_classes.utils.DateTimeUtils
import com.jalnovex.commonappcomponents.main_classes.utils.Logger
import com.jalnovex.commonappcomponents.main_classes.utils.Utils

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import org.json.JSONException
import org.json.JSONObject

open class User : RealmObject(), JsonDecodable {
    @PrimaryKey
    @JvmField
    var id: Long = 0
    var username: String = ""
    @JvmField
    var externalLogin: String? = ""
    var type: String = ""
    var role: String = ""
    @JvmField
    var isOnline: Boolean = false

    @JvmField
    var invites: RealmList<Invite> = RealmList()

    /**
     * Uses the linked contact's name when a contact is linked, giving an empty string if that name
     * is null; username is used only when no contact is linked.
     */
    val displayName: String
        get() = if (associatedContact != null) {
            associatedContact?.displayName ?: ""
        } else username

    val userType: UserType get() {
        var result: UserType? = null
        // An empty or unknown type string makes valueOf throw; the exception is ignored and the
        // result falls back to chat, so "" gives chat and "sipIm" gives sipIm.
        try {
            result = UserType.valueOf(type)
        } catch (e: IllegalArgumentException) {
        }
        if (result == null) result = UserType.chat
        return result
    }

    @JvmField
    var associatedContact: ContactsBookItem? = null

    @JvmField
    var avatar: Resource? = null

    val photoUrl: String? get() {
        // The contact thumbnail is used only when it is non-empty; next comes the avatar's
        // publicUrl, which may be null, then an empty string.
        if (associatedContact != null && !TextUtils.isEmpty(associatedContact?.thumbPhotoUri)) {
            return associatedContact?.thumbPhotoUri ?: ""
        }

        if (avatar != null) {
            return avatar?.publicUrl
        }

        return ""
    }

    var extraIdentifier: String = ""
    var insertTime: Long = 0
    var updateTime: Long = 0
    @JvmField
    var token : String? = null


    init {
        // The id stays -1 when the JSON has no id, because fromJson passes the current value as
        // the default.
        id = -1
        username = ""
        type = ""
        externalLogin = ""
        extraIdentifier = ""
        role = ""
        invites = RealmList()
    }

    override fun fromJson(json: JSONObject): User {
        try {
            id = json.optLong("id", this.id)
            username =Utils.optString(json,"username", "")
            // type is set to chat whatever the JSON holds.
            type = UserType.chat.name
            externalLogin = Utils.optString(json,"externalLogin", "")
            role = json.optString("role", this.role)
            isOnline = json.optBoolean("isOnline", this.isOnline)

            val bAvatar = json.optJSONObject("avatar")
            if (bAvatar != null) {
                avatar = Resource().fromJson(bAvatar)
            }

            val insertTimeString = Utils.optString(json,"insertTime", "")
            if (!TextUtils.isEmpty(insertTimeString)) {
                insertTime = DateTimeUtils.parseDateWithNoLocale(insertTimeString, "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
            }

            val updateTimeString = Utils.optString(json,"updateTime", "")
            if (!TextUtils.isEmpty(updateTimeString)) {
                updateTime = DateTimeUtils.parseDateWithNoLocale(updateTimeString, "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
            }
            token = json.optString("token", this.token)

            // Invites are added to the existing list, so calling fromJson again on the same
            // instance keeps the earlier entries.
            val jArrayInvites = json.optJSONArray("invites")
            if (jArrayInvites != null) {
                val iNumInvites = jArrayInvites.length()
                for (nInvite in 0 until iNumInvites) {
                    val jInvite = jArrayInvites.getJSONObject(nInvite)
                    val dInvite = Invite()
                    invites.add(dInvite.fromJson(jInvite))
                }
            }
        } catch (ex: JSONException) {
            // A JSONException stops the remaining assignments; fields set before it keep their new
            // values, and the instance is still returned.
            Logger.d(this.javaClass.simpleName, Log.getStackTraceString(ex))
        }

        return this
    }


}
