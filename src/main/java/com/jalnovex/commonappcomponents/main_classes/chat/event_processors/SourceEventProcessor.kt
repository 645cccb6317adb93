/*
 * Turns incoming source-related chat events, each a JSONObject tagged by an action name, into
 * typed parameter objects, and tells an optional SourceEventsListener about events that change a
 * source. The init block fills the inherited mActions table with one lambda per action name, and
 * each lambda parses the payload and returns the parsed result. Create, delete, rename,
 * new-member, description and deadline events parse and then call the listener, while firstUser,
 * usersList, kick, contains and info only parse and return. A null payload is swapped for an empty
 * JSONObject before parsing, so handlers run on empty input rather than failing.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.event_processors

import com.jalnovex.commonappcomponents.main_classes.chat.models.SourceInfoParams
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.SourceIdFirstUserParams
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.SourceIdParams
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.SourceIdTargetIdParams
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.SourceIdUserIdParams
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.UpdateDeadlineParams
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.UpdateNameParams
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.UpdateSourceDescriptionParams
import com.jalnovex.commonappcomponents.main_classes.model.chats.Source
import com.jalnovex.commonappcomponents.main_classes.model.chats.User
import org.json.JSONObject

class SourceEventProcessor(
    private val mSourceEventsListener: SourceEventsListener?,
) : BaseChatEventProcessor() {
/**
 * Action names are the keys the inherited table is looked up by, and one differs from its
 * handler's name: changeDeadlineTime runs updateDeadlineTime. The last two entries pass the
 * payload through unchanged because their handlers replace a null payload themselves.
 */
init {
    mActions["firstUser"] = { jsonObject -> firstUser(jsonObject ?: JSONObject()) }
    mActions["create"] = { jsonObject -> create(jsonObject ?: JSONObject()) }
    mActions["delete"] = { jsonObject -> delete(jsonObject ?: JSONObject()) }
    mActions["updateName"] = { jsonObject -> updateName(jsonObject ?: JSONObject()) }
    mActions["usersList"] = { jsonObject -> usersList(jsonObject ?: JSONObject()) }
    mActions["kick"] = { jsonObject -> kick(jsonObject ?: JSONObject()) }
    mActions["newMember"] = { jsonObject -> newMember(jsonObject ?: JSONObject()) }
    mActions["contains"] = { jsonObject -> contains(jsonObject ?: JSONObject()) }
    mActions["info"] = { jsonObject -> info(jsonObject ?: JSONObject()) }
    mActions["updateDescription"] = { jsonObject -> updateDescription(jsonObject) }
    mActions["changeDeadlineTime"] = { jsonObject -> updateDeadlineTime(jsonObject) }
    }

    /**
     * Reads the "array" field and returns null when it is missing or not an array. Otherwise it
     * returns one parsed entry per object element and skips elements that are not JSON objects, so
     * [{...}, 3, {...}] gives two entries.
     */
    private fun firstUser(jsonObject: JSONObject): Array<SourceIdFirstUserParams>? {
        val array = jsonObject.optJSONArray("array") ?: return null
        val paramsArrayList = ArrayList<SourceIdFirstUserParams>()
        for (i in 0 until array.length()) {
            array.optJSONObject(i)?.let {
                paramsArrayList.add(SourceIdFirstUserParams().fromJson(it))
            }
        }
        return paramsArrayList.toTypedArray()
    }

    /**
     * Parses the source before notifying, so the listener receives the same instance this handler
     * returns.
     */
    private fun create(jsonObject: JSONObject): Source {
        val params = Source().fromJson(jsonObject)
        mSourceEventsListener?.onSourceCreate(params)
        return params
    }

    private fun delete(jsonObject: JSONObject): SourceIdParams {
        val params = SourceIdParams().fromJson(jsonObject)
        mSourceEventsListener?.onSourceDelete(params)
        return params
    }

    private fun updateName(jsonObject: JSONObject): UpdateNameParams {
        val params = UpdateNameParams().fromJson(jsonObject)
        mSourceEventsListener?.onSourceUpdateName(params)
        return params
    }

    /**
     * Follows the same shape as firstUser: it returns null when "array" is absent and skips
     * elements that are not objects.
     */
    private fun usersList(jsonObject: JSONObject): Array<User>? {
        val array = jsonObject.optJSONArray("array") ?: return null
        val users = ArrayList<User>()
        for (i in 0 until array.length()) {
            array.optJSONObject(i)?.let {
                users.add(User().fromJson(it))
            }
        }
        return users.toTypedArray()
    }

    /**
     * Only parses, because the listener has no callback for a kick.
     */
    private fun kick(jsonObject: JSONObject): SourceIdTargetIdParams {
        return SourceIdTargetIdParams().fromJson(jsonObject)
    }

    private fun newMember(jsonObject: JSONObject): SourceIdUserIdParams {
        val params = SourceIdUserIdParams().fromJson(jsonObject)
        mSourceEventsListener?.onSourceNewMember(params)
        return params
    }

    /**
     * Unlike the list handlers, a missing "array" yields an empty array, never null.
     */
    private fun contains(jsonObject: JSONObject): Array<Long> {
        val array = jsonObject.optJSONArray("array")
        val ids = ArrayList<Long>()
        if (array != null)
            for (i in 0 until array.length()) {
                // optLong returns 0 for an element that is not a number, so [5, "x"] gives [5, 0],
                // and the result always has as many entries as the JSON array.
                ids.add(array.optLong(i))
            }
        return ids.toTypedArray()
    }

    private fun info(jsonObject: JSONObject): SourceInfoParams {
        return SourceInfoParams().fromJson(jsonObject)
    }

    private fun updateDescription(jsonObject: JSONObject?): UpdateSourceDescriptionParams {
        val params = UpdateSourceDescriptionParams().fromJson(jsonObject ?: JSONObject())
        mSourceEventsListener?.onSourceUpdateDescription(params)
        return params
    }

    private fun updateDeadlineTime(jsonObject: JSONObject?): UpdateDeadlineParams {
        val params = UpdateDeadlineParams().fromJson(jsonObject ?: JSONObject())
        mSourceEventsListener?.onSourceUpdateDeadlineTime(params)
        return params
    }

    /**
     * Callbacks for the events that change a source. The processor may be built with no listener,
     * and then events are still parsed and returned without notifying anyone.
     */
    interface SourceEventsListener{
        fun onSourceCreate(source: Source)
        fun onSourceDelete(params: SourceIdParams)
        fun onSourceUpdateName(params: UpdateNameParams)
        fun onSourceNewMember(params: SourceIdUserIdParams)
        fun onSourceUpdateDescription(params: UpdateSourceDescriptionParams)
        fun onSourceUpdateDeadlineTime(params: UpdateDeadlineParams)
    }
}
