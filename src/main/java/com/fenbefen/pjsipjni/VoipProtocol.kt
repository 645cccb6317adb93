/*
 * Declares the events a VoipPjsip delivers to the app: logs, registration results, call state by
 * session id, video window data, the voicemail count and chat. VoipPjsip posts each call on its
 * callbacksHandler, so implementations run on that handler's thread.
 */
package com.fenbefen.pjsipjni

interface VoipProtocol {
    //TODO
    // handle status codes


    //MODULE INIT CALLBACKS
    fun onLibInitialized()
    fun onLog(log: String)

    //REGISTRATION CALLBACKS
    fun onRegisterSuccess()
    fun onRegisterFailure(code: Int)
    fun onUnregistered()

    //CALL CALLBACKS
    fun onInviteIncoming(
        sessionId: Int,
        videoCount: Int,
        caller: String
    )
    fun onInviteRinging(sessionId: Int)
    fun onInviteSessionProgress(sessionId: Int)
    fun onInviteConnecting(sessionId: Int)
    fun onInviteAnswered(sessionId: Int)
    fun onInviteRejected(sessionId: Int, statusText: String)
    fun onCallClosed(sessionId: Int)
    fun onVideoParamsReceived(
        callId: Int,
        capDevId: Int,
        windInId: Int
    )
    fun onReceivedWindowSize(width: Int, height: Int, winId: Int)
    fun onVoicemailCountReceived(count: Int)

    //CHAT CALLBACKS
    fun onImStatus(to: String, status: String)
    fun onImReceived(from: String, content: String)
    fun onOnlineStateChanged(number: String, state: Int, statusText: String)
}
