/*
 * Parses invite events into Invite or InviteIdParams objects. Set and remove notify the optional
 * listener. Send, accept and denied only parse, so their results reach callers solely through the
 * ActionData params of the returned ChatEvent.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.event_processors

import com.jalnovex.commonappcomponents.main_classes.chat.constants.Action
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.InviteIdParams
import com.jalnovex.commonappcomponents.main_classes.model.chats.Invite

import org.json.JSONObject

class InviteEventProcessor(private val mListener: InviteEventsListener?) :
    BaseChatEventProcessor() {
    interface InviteEventsListener {
        fun onInviteSet(invite: Invite)
        fun onInviteRemove(inviteId: Long)
    }

    init {
        mActions[Action.SET] = { jParams -> set(jParams ?: JSONObject()) }
        mActions[Action.REMOVE] = { jParams -> remove(jParams ?: JSONObject()) }
        mActions[Action.SEND] = { jParams -> send(jParams ?: JSONObject()) }
        // Accept and denied share one id-only parser with no listener callback, so both produce
        // the same params type.
        mActions[Action.ACCEPT] = { jParams -> InviteIdParams().fromJson(jParams ?: JSONObject()) }
        mActions[Action.DENIED] = { jParams -> InviteIdParams().fromJson(jParams ?: JSONObject()) }
    }

    private fun set(jParams: JSONObject): Invite {
        val params = Invite().fromJson(jParams)
        mListener?.onInviteSet(params)
        return params
    }

    private fun remove(jParams: JSONObject): InviteIdParams {
        val params = InviteIdParams().fromJson(jParams)
        // The listener receives only the id, not the whole params object.
        mListener?.onInviteRemove(params.inviteID)
        return params
    }

    private fun send(jParams: JSONObject): Invite {
        return Invite().fromJson(jParams)
    }
}
