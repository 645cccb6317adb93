/*
 * Holds the fixed message names for ToServiceEvent orders. An event carries one of them as its
 * message, and may also carry the UUID of the call it acts on.
 */
package com.jalnovex.commonappcomponents.main_classes.events

/**
 * An order to CallsService; message names it and callUuid, when given, the call it acts on.
 * message!! throws NullPointerException on null, as in AppEvent.
 */
open class ToServiceEvent(message: String?, val callUuid: String? = null) : BaseEvent(message!!) {
    /**
     * Every constant has the same prefix and a different last segment, so no two orders share a
     * message string.
     */
    companion object {
        const val SERVICE_ANSWER_CALL = "org.zvonilka.org.zvonilka.ToServiceEvent.SERVICE_ANSWER_CALL"
        const val SERVICE_HANGUP = "org.zvonilka.org.zvonilka.ToServiceEvent.SERVICE_HANGUP"
        const val SERVICE_HOLD = "org.zvonilka.org.zvonilka.ToServiceEvent.SERVICE_HOLD"
        const val SERVICE_MUTE = "org.zvonilka.org.zvonilka.ToServiceEvent.SERVICE_MUTE"
        const val SERVICE_DTMF = "org.zvonilka.org.zvonilka.ToServiceEvent.SERVICE_DTMF"
        const val SERVICE_SPEAKER = "org.zvonilka.org.zvonilka.ToServiceEvent.SERVICE_SPEAKER"
        const val SERVICE_MAKE_CALL = "org.zvonilka.org.zvonilka.ToServiceEvent.SERVICE_MAKE_CALL"
        /**
         * From here on the constant names drop the SERVICE_ prefix, but their strings keep the
         * same form.
         */
        const val CALL_TRANSFER = "org.zvonilka.org.zvonilka.ToServiceEvent.CALL_TRANSFER"
        const val CONF_CONNECT_CALLS = "org.zvonilka.org.zvonilka.ToServiceEvent.CONF_CONNECT_CALLS"
        const val SWAP_CALLS = "org.zvonilka.org.zvonilka.ToServiceEvent.SWAP_CALLS"
        const val SEND_IM = "org.zvonilka.org.zvonilka.ToServiceEvent.SEND_IM"
        const val SUBSCRIBE_TO_NUMBER = "org.zvonilka.org.zvonilka.ToServiceEvent.SUBSCRIBE_TO_NUMBER"
        const val UNSUBSCRIBE_FROM_NUMBER = "org.zvonilka.org.zvonilka.ToServiceEvent.UNSUBSCRIBE_FROM_NUMBER"
    }
}
