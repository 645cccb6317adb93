package sip

/**
 * Stand-in for a caller on the SIP server (the far end of a call), which can't be had here. Its
 * functions live in the native SIP stand-in (stubs/native/pjsip_jni.c), on the stack VoipPjsip
 * started: ring sends an INVITE to the registered app, hangUp ends a call from the far end.
 */
object SipCaller {
    /** Returns the new call's session id, or -1 when no account is registered. */
    external fun ring(caller: String, withVideo: Boolean): Int
    external fun hangUp(sessionId: Int): Int
    /** "held muted dtmf conferenceMask" as the far end sees the call, or null when it is gone. */
    external fun callState(sessionId: Int): String?

    init {
        System.loadLibrary("pjsip_jni")
    }
}
