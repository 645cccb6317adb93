/*
 * Events emitted by the call service, each identified by one of the action strings below and
 * optionally carrying the affected call. Both constructors pass the message to BaseEvent, so
 * listeners read the message to tell the events apart and read call only for call-specific ones.
 * Subclasses such as InviteRejectedMessage fix the message and add their own payload.
 */
package com.jalnovex.commonappcomponents.main_classes.events

import com.jalnovex.commonappcomponents.main_classes.model.CallModel

open class FromServiceEvent : BaseEvent {
    /**
     * A null message throws NullPointerException here. With this constructor, call stays null.
     */
    constructor(message: String?) : super(message!!)

    /**
     * Mutable, so a listener can read it, and other code can set it, after construction.
     */
    var call: CallModel? = null

    /**
     * The body runs after the null initializer above, so the given call is kept.
     */
    constructor(message: String?, call: CallModel?) : super(message!!) {
        this.call = call
    }

    companion object {
        const val BLUETOOTH_DEVICE_CONNECTED =
            "org.zvonilka.org.zvonilka.FromServiceEvent.BLUETOOTH_DEVICE_CONNECTED"
        const val BLUETOOTH_DEVICE_DISCONNECTED =
            "org.zvonilka.org.zvonilka.FromServiceEvent.BLUETOOTH_DEVICE_DISCONNECTED"
        const val CALL_ANSWERED = "org.zvonilka.org.zvonilka.FromServiceEvent.CALL_ANSWERED"
        const val CALL_CLOSED = "org.zvonilka.org.zvonilka.FromServiceEvent.CALL_CLOSED"
        const val CALL_CREATED = "org.zvonilka.org.zvonilka.FromServiceEvent.CALL_CREATED"
        const val CALL_FAILED = "org.zvonilka.org.zvonilka.FromServiceEvent.CALL_FAILED"
        const val CALL_REJECTED = "org.zvonilka.org.zvonilka.FromServiceEvent.CALL_REJECTED"
        const val CALL_REJECTED_ERROR = "org.zvonilka.org.zvonilka.FromServiceEvent.CALL_REJECTED_ERROR"
        const val CALL_RINGING = "org.zvonilka.org.zvonilka.FromServiceEvent.CALL_RINGING"
        const val CALL_SESSION_PROGRESS = "org.zvonilka.org.zvonilka.FromServiceEvent.CALL_SESSION_PROGRESS"
        const val GSM_IDLE = "org.zvonilka.org.zvonilka.FromServiceEvent.GSM_IDLE"
        const val INCOMING_GSM_CALL = "org.zvonilka.org.zvonilka.FromServiceEvent.INCOMING_GSM_CALL"
        const val INCOMING_INVITE = "org.zvonilka.org.zvonilka.FromServiceEvent.INCOMING_INVITE"
        const val NO_INCOMING_CALL = "org.zvonilka.org.zvonilka.FromServiceEvent.NO_INCOMING_CALL"
        const val PJSIP_LIB_INITIALIZED =
            "org.zvonilka.org.zvonilka.FromServiceEvent.PJSIP_LIB_INITIALIZED"
        /**
         * These three values use a SIPServiceEvent segment, so they differ from
         * LoginManagerEvent's SIP_CONNECTED string.
         */
        const val SIP_CONNECTED = "org.zvonilka.org.zvonilka.SIPServiceEvent.SIP_CONNECTED"
        const val SIP_NOT_CONNECTED =
            "org.zvonilka.org.zvonilka.SIPServiceEvent.SIP_NOT_CONNECTED"
        const val SIP_NOT_CONNECTED_UNREGISTERED =
            "org.zvonilka.org.zvonilka.SIPServiceEvent.SIP_NOT_CONNECTED_UNREGISTERED"
        const val VOICEMAIL_COUNT_RECEIVED =
            "org.zvonilka.org.zvonilka.FromServiceEvent.VOICEMAIL_COUNT_RECEIVED"
    }
}
