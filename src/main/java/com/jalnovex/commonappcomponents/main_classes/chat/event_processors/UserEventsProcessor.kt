/*
 * Turns user-related chat events into typed results and forwards avatar and online-status changes
 * to an optional OnUserEventsListener. The init block registers handlers in the inherited mActions
 * table under action names, and each handler replaces a null payload with an empty JSONObject.
 * Both "info" and "search" run the same parser, which builds an array of User objects.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.event_processors

import com.jalnovex.commonappcomponents.main_classes.chat.models.params.OnlineStatusParams
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.UpdateAvatarParams
import com.jalnovex.commonappcomponents.main_classes.model.chats.User
import org.json.JSONObject

class UserEventsProcessor(
    private val mOnUserEventsListener: OnUserEventsListener?,
) : BaseChatEventProcessor() {


    init {
        mActions["info"] = { jsonObject -> info(jsonObject ?: JSONObject()) }
        mActions["search"] = { jsonObject -> info(jsonObject ?: JSONObject()) }
        mActions["updateAvatar"] = { jsonObject -> updateAvatar(jsonObject ?: JSONObject()) }
        mActions["online"] = { jsonObject -> online(jsonObject ?: JSONObject()) }
    }

    /**
     * Returns null when "array" is missing, and otherwise one User per object element, skipping
     * elements that are not objects.
     */
    private fun info(jsonObject: JSONObject): Array<User>? {
        val array = jsonObject.optJSONArray("array") ?: return null
        val users = ArrayList<User>()
        for (i in 0 until array.length()) {
            array.optJSONObject(i)?.let {
                users.add(User().fromJson(it))
            }
        }
        return users.toTypedArray()
    }

    private fun updateAvatar(jsonObject: JSONObject): UpdateAvatarParams {
        val params = UpdateAvatarParams().fromJson(jsonObject)
        mOnUserEventsListener?.onUserUpdateAvatar(params)
        return params
    }

    private fun online(jsonObject: JSONObject): OnlineStatusParams {
        val params = OnlineStatusParams().fromJson(jsonObject)
        mOnUserEventsListener?.onUserOnline(params)
        return params
    }

    /**
     * Without a listener, updateAvatar and online still parse and return their params.
     */
    interface OnUserEventsListener {
        fun onUserUpdateAvatar(params: UpdateAvatarParams)
        fun onUserOnline(params: OnlineStatusParams)
    }
}
