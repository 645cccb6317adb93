/*
 * Parses message events and reports most of them to an optional MessageEventsListener. Send, edit
 * and forward all route to send, so each arrives as onMessageSend with a full Message. Exclude
 * reuses delete and excludeMultiple reuses deleteMultiple, so a listener cannot tell those actions
 * apart. Page and find call no listener method; their results reach callers only as the action's
 * params.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.event_processors

import com.jalnovex.commonappcomponents.main_classes.chat.constants.Action
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.BasicMessageParams
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.MultipleMessagesDeleteParams
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.PageElementsParams
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.ReadersAmountParams
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.SourceIdParams
import com.jalnovex.commonappcomponents.main_classes.model.chats.Message

import org.json.JSONArray
import org.json.JSONObject

class MessageEventProcessor(private val mListener: MessageEventsListener?) :
    BaseChatEventProcessor() {
    interface MessageEventsListener {
        fun onMessageSend(message: Message)
        fun onMessageRead(params: BasicMessageParams)
        fun onMessageReadersAmount(params: ReadersAmountParams)
        fun onMessageDelete(params: BasicMessageParams)
        fun onMessageMultipleDelete(params: MultipleMessagesDeleteParams)
        fun onMessageCleanAll(params: SourceIdParams)
    }

    init {
        mActions[Action.DELETE] = { jParams -> delete(jParams ?: JSONObject()) }

        mActions[Action.DELETE_MULTIPLE] = { jParams -> deleteMultiple(jParams ?: JSONObject()) }
        mActions[Action.EXCLUDE] = { jParams -> exclude(jParams ?: JSONObject()) }
        // Reported through onMessageMultipleDelete, exactly like deleteMultiple.
        mActions[Action.EXCLUDE_MULTIPLE] = { jParams -> deleteMultiple(jParams ?: JSONObject()) }
        mActions[Action.SEND] = { jParams -> send(jParams ?: JSONObject()) }
        mActions[Action.READ] = { jParams -> read(jParams ?: JSONObject()) }
        mActions[Action.READERS_AMOUNT] = { jParams -> readersAmount(jParams ?: JSONObject()) }
        mActions[Action.PAGE] = { jParams -> page(jParams ?: JSONObject()) }
        mActions[Action.EDIT] = { jParams -> send(jParams ?: JSONObject()) }
        mActions[Action.FORWARD] = { jParams -> send(jParams ?: JSONObject()) }
        mActions[Action.FIND] = { jParams -> find(jParams ?: JSONObject()) }
        mActions[Action.CLEAN_ALL] = { jParams -> cleanAll(jParams ?: JSONObject()) }
    }

    private fun delete(jParams: JSONObject): BasicMessageParams {
        val params = BasicMessageParams().fromJson(jParams)
        mListener?.onMessageDelete(params)
        return params
    }

    /**
     * Reported as onMessageDelete with the same params a delete would produce.
     */
    private fun exclude(jParams: JSONObject): BasicMessageParams {
        return delete(jParams)
    }

    private fun send(jParams: JSONObject): Message {
        val params = Message().fromJson(jParams)
        mListener?.onMessageSend(params)
        return params
    }


    private fun read(jParams: JSONObject): BasicMessageParams {
        val params = BasicMessageParams().fromJson(jParams)
        mListener?.onMessageRead(params)
        return params
    }

    private fun readersAmount(jParams: JSONObject): ReadersAmountParams {
        val params = ReadersAmountParams().fromJson(jParams)
        mListener?.onMessageReadersAmount(params)
        return params
    }

    /**
     * Parsed for the caller only; no listener callback is made.
     */
    private fun page(jParams: JSONObject): PageElementsParams {
        return PageElementsParams().fromJson(jParams)
    }

    /**
     * Expects the wrapper that the base class adds when params arrive as a JSON array. If params
     * was an object without that key, the result is an empty array. A non-object element throws,
     * and the base class then logs the error and skips the remaining data items of that event.
     */
    private fun find(jParams: JSONObject): Array<Message?> {
        val jArr: JSONArray? = jParams.optJSONArray(ARRAY_PARAM_KEY)
        val messages: MutableList<Message?> = mutableListOf()
        jArr?.let {
            (0 until jArr.length()).forEach {
                // Elements are parsed in array order, so the returned array keeps the sequence the
                // messages arrived in.
                messages.add(Message().fromJson(jArr.getJSONObject(it)))
            }
        }

        return messages.toTypedArray()
    }

    private fun cleanAll(jParams: JSONObject): SourceIdParams {
        val params = SourceIdParams().fromJson(jParams)
        mListener?.onMessageCleanAll(params)
        return params
    }

    /**
     * Serves both deleteMultiple and excludeMultiple.
     */
    private fun deleteMultiple(jParams: JSONObject): MultipleMessagesDeleteParams {
        val params = MultipleMessagesDeleteParams().fromJson(jParams);
        mListener?.onMessageMultipleDelete(params)
        return params
    }
}
