/*
 * Turns a chat event JSON object into a ChatEvent by copying its "event" name and converting each
 * entry under "data" into an ActionData. The "data" entry may be an array of objects or a single
 * object. Subclasses fill mActions in their init blocks, mapping an action name to a parser that
 * returns typed params and may notify a listener. process hands each data item to
 * processDataAction, which chooses the parser by the item's "action" field.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.event_processors

import android.util.Log

import com.jalnovex.commonappcomponents.main_classes.chat.models.ActionData
import com.jalnovex.commonappcomponents.main_classes.chat.models.ChatEvent
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.ErrorParams
import com.jalnovex.commonappcomponents.main_classes.utils.Logger
import com.jalnovex.commonappcomponents.main_classes.utils.Utils

import org.json.JSONArray
import org.json.JSONObject

abstract class BaseChatEventProcessor {
    /**
     * Keyed by action name. An action with no entry still yields an ActionData, but its params are
     * never assigned.
     */
    protected var mActions: MutableMap<String, (JSONObject?) -> Any?> = hashMapOf()

    interface ActionProcessor {
        fun process(jParams: JSONObject): Any
    }

    fun process(jEvent: JSONObject?): ChatEvent? {
        if (jEvent == null) return null

        val ev = ChatEvent()
        try {
            ev.event = jEvent.getString("event")
            val jDataArr = jEvent.optJSONArray("data")
            if (jDataArr != null) {
                (0 until jDataArr.length()).forEach {
                    ev.data.add(processDataAction(jDataArr.getJSONObject(it)))
                }
            } else {
                val jData = jEvent.optJSONObject("data")
                jData?.let {
                    ev.data.add(processDataAction(jData))
                }
            }
        } catch (e: Exception) {
            Logger.d(javaClass.simpleName, Log.getStackTraceString(e))
        }

        return ev
    }

    companion object {
        const val ARRAY_PARAM_KEY = "array"
    }

    /**
     * requestID and status default to empty strings when "requestParams" is absent.
     */
    private fun processDataAction(jDataItem: JSONObject): ActionData {
        var requestId = ""
        val action = Utils.optString(jDataItem, "action", "")

        var statusStr = ""
        val jReqParams = jDataItem.optJSONObject("requestParams")
        if (jReqParams != null) {
            requestId = Utils.optString(jReqParams, "requestID", "")
            statusStr = Utils.optString(jReqParams, "status", "")
        }

        val actionData = ActionData(action, requestId, status = statusStr)

        val eventParams: Any? = jDataItem.opt("params")
        // Error responses bypass mActions: their params are always parsed as ErrorParams, whatever
        // the action. Params that are neither an object nor an array are ignored on both paths.
        if (actionData.status == "error") {
            if (eventParams is JSONObject) {
                actionData.params = ErrorParams().fromJson(eventParams)
            }
        } else {
            if (eventParams is JSONObject) {
                mActions[action]?.let { actionData.params = it(eventParams) }
            } else if (eventParams is JSONArray) {
                // A bare array is wrapped so handlers only ever receive objects. For example,
                // params [{...},{...}] reaches the handler as an object whose ARRAY_PARAM_KEY
                // holds both items.
                val arrJson = JSONObject()
                arrJson.put(ARRAY_PARAM_KEY, eventParams)
                mActions[action]?.let { actionData.params = it(arrJson) }
            }
        }

        return actionData
    }
}
