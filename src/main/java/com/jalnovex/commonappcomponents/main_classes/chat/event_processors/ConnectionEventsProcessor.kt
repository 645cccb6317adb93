/*
 * Handles connection events. Only login has a parser: it builds LoginResponseParams, passes them
 * to the optional listener and returns them as the action's params.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.event_processors

import com.jalnovex.commonappcomponents.main_classes.chat.constants.Action
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.LoginResponseParams

import org.json.JSONObject

class ConnectionEventsProcessor(private val mListener: ConnectionEventListener?) :
    BaseChatEventProcessor() {
    interface ConnectionEventListener {
        fun onConnectionLogin(params: LoginResponseParams)
    }

    init {
        // A null params object is replaced by an empty one, so parsing still runs and the listener
        // is still notified.
        mActions[Action.LOGIN] = { jParams -> login(jParams ?: JSONObject()) }
    }

    private fun login(jParams: JSONObject): LoginResponseParams {
        val params = LoginResponseParams().fromJson(jParams)
        mListener?.onConnectionLogin(params)
        return params
    }
}
