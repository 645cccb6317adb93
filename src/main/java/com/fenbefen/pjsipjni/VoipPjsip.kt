/*
 * Bridges a Kotlin app to a native SIP library through JNI: external functions send commands down,
 * and plain methods receive events and hand them to a VoipProtocol listener. Every event method
 * posts to callbacksHandler, so the listener runs on that handler's thread no matter which thread
 * delivered the event. Constructing the object loads the native libraries and calls the native
 * start with the user agent and STUN server, so it must happen on a thread with a Looper. Most
 * commands return an Int status, and SUCCESS is defined as 0.
 */
package com.fenbefen.pjsipjni

import android.os.Handler
import android.os.Looper
import android.view.Surface

class VoipPjsip(
    private val listener: VoipProtocol,
    userAgent: String,
    stunServer: String,
    private val callbacksHandler: Handler
) {
    val TAG = "VoipPjsip"
    /**
     * Bound to the constructing thread's Looper in init.
     */
    private var handler: Handler

    companion object {
        const val SUCCESS = 0

        /**
         * Runs once, when the class is first loaded, so the native libraries are in place before
         * any external function of any instance is called; they load in this fixed order.
         */
        init {
            System.loadLibrary("c++_shared")
            System.loadLibrary("openh264")
            System.loadLibrary("pjsua2")
            System.loadLibrary("pjsip_jni")
        }
    }

    //DESTROY
    external fun destroy(): Int
    external fun setInWindow(surface: Surface, winId: Int): Int
    //INTERNET CONNECTION
    external fun handleIpChange(): Int
    external fun sendUnregistration(deleteAccount: Boolean): Int
    /**
     * Returns SUCCESS at once, before endCall has run, so the caller never sees endCall's own
     * result; the call is ended on a new thread that is not joined.
     */
    fun endCallOnThread(callId: Int): Int {
        // call this on a thread
        Thread { endCall(callId) }.start()
        return SUCCESS
    }
    external fun endCall(callId: Int): Int
    external fun setPortraitOrientation(): Int
    external fun startVideoPreview(devId: Int, rendId: Int, surface: Surface): Int
    external fun stopVideoPreview(): Int
//INTERNET CONNECTION END


//    SOUND MANAGEMENT
    external fun stopTone(): Int
	external fun enableSound():Int
	external fun disableSound():Int
	external fun playShortTone():Int
    external fun playEndCallTone(): Int
    external fun playRingingTone(): Int
    external fun playRecordingTone(callId: Int): Int
    //SOUND MANAGEMENT END

    //MODULE INIT CALLBACKS
    fun receiveLog(log: String){
        // Posting instead of calling directly moves the listener call onto callbacksHandler's
        // thread; every event method below follows the same pattern.
        callbacksHandler.post {
            listener.onLog(log)
        }
    }

    //REGISTRATION CALLBACKS
    fun registerSuccess() {
        callbacksHandler.post {
            listener.onRegisterSuccess()
        }
    }

    fun registerFailure(code: Int) {
        callbacksHandler.post {
            listener.onRegisterFailure(code)
        }
    }

    fun unregistrationSuccess() {
        callbacksHandler.post {
            listener.onUnregistered()
        }
    }
    //REGISTRATION CALLBACKS END

    //CALL CALLBACKS
    fun incomingInvite(sessionId: Int, videoCount: Int, caller: String){
        callbacksHandler.post {
            listener.onInviteIncoming(sessionId, videoCount, caller)
        }
    }
    fun inviteRinging(sessionId: Int) {
        callbacksHandler.post {
            listener.onInviteRinging(sessionId)
        }
    }
    fun inviteSessionProgress(sessionId: Int) {
        callbacksHandler.post {
            listener.onInviteSessionProgress(sessionId)
        }
    }
    fun inviteConnecting(sessionId: Int) {
        callbacksHandler.post {
            listener.onInviteConnecting(sessionId)
        }
    }
    fun inviteAnswered(sessionId: Int) {
        callbacksHandler.post {
            listener.onInviteAnswered(sessionId)
        }
    }
    fun inviteRejected(sessionId: Int, statusText: String) {
        callbacksHandler.post {
            listener.onInviteRejected(sessionId, statusText)
        }
    }
    fun callClosed(sessionId: Int) {
        callbacksHandler.post {
            listener.onCallClosed(sessionId)
        }
    }

    fun callVideoParamsReceived(callId: Int, captureDeviceId: Int, inWindowId: Int) {
        callbacksHandler.post {
            listener.onVideoParamsReceived(callId, captureDeviceId, inWindowId)
        }
    }

    fun receivedWindowSize(width: Int, height: Int, winId: Int) {
        callbacksHandler.post {
            listener.onReceivedWindowSize(width, height, winId)
        }
    }

    //    MWI
    external fun subscribeToNumber(number: String)
    external fun unsubscribeFromNumber(number: String)
    /**
     * Reads the voicemail count from a message-waiting body and always reports a count, which is 0
     * when it can't be parsed. Example: a body containing "Voice-Message: 3/5 (0/0)" splits into
     * two parts, and the leading digits of the second part, "3/5 (0/0)", give 3.
     */
    fun mwiInfoReceived(mwiInfo: String){
        var count = 0
        if (mwiInfo.contains("Voice-Message: ")) {
            val lines = mwiInfo.split(Regex("Voice-Message: ")).toTypedArray()
            // Exactly one marker is needed; several markers give more than two parts and leave the
            // count at 0.
            if (lines.size == 2) {
                val voicemails = lines[1]

                var digitsBuilder = java.lang.StringBuilder()
                var i = 0
                // Guards the indexing below, since an empty remainder would make voicemails[0]
                // throw.
                if (voicemails.length > 0) {
                    do {
                        val char = voicemails[i++]
                        if (char.isDigit()) {
                            digitsBuilder.append(char)
                        } else {
                            // Only the leading run of digits counts; the first non-digit ends it.
                            break
                        }
                    } while (i < voicemails.length)
                }
                try {
                    // With no digits, the empty string throws, and so does a run too long for Int;
                    // the exception is swallowed, so count stays 0.
                    count = digitsBuilder.toString().toInt()
                } catch (e: Exception) {
                }
            }
        }

        // Posted even when parsing failed, so the listener gets 0 rather than no call.
        callbacksHandler.post {
            listener.onVoicemailCountReceived(count)
        }
    }
    //MWI END

    external fun createAccount(
        sipServer: String,
        sipServerPort: Int,
        user: String,
        password: String,
        bypassMedia: Boolean
    ): Int
    external fun makeCall(number: String, withVideo: Boolean): Int
    external fun dtmf(callId: Int, dtmf: String): Int
    external fun rejectCall(callId: Int): Int
    external fun updateCallHasVideo(callId: Int): Int
    external fun changeVideoDeviceForCall(callId: Int): Int
    external fun callTransfer(callId: Int, destination: String): Int
    external fun connectCalls(callId1: Int, callId2: Int, connect:Boolean): Int
    external fun hold(callId: Int, hold: Boolean): Int
    external fun mute(callId: Int, mute: Boolean): Int

    external fun startVidStreamForCall(callId: Int): Int
    external fun stopVidStreamForCall(callId: Int): Int
    external fun answerCall(callId: Int, withVideo: Boolean): Int
    external fun startRecording(path: String): Int
    external fun stopRecording(): Int
    external fun refreshAudioDevices(): Int
    external fun refreshVideoDevices(): Int
    external fun setBypassMedia(bypassMedia: Boolean): Int
    //CALL CALLBACKS END

    //CHAT CALLBACKS
    external fun sendMessage(to: String, content: String): Int
    fun imReceived(from: String, content: String) {
        callbacksHandler.post {
            listener.onImReceived(from, content)
        }
    }
    fun imStatusReceived(to: String, status: Int) {
        callbacksHandler.post {
            // The numeric status reaches the listener as its decimal text, so 200 becomes "200".
            listener.onImStatus(to, status.toString())
        }
    }

    fun onlineStateUpdated(
        number: String,
        state: Int,
        statusText: ByteArray
    ) {
        // The status text arrives as raw bytes and is decoded as UTF-8 here, before posting.
        callbacksHandler.post {
            listener.onOnlineStateChanged(
                number,
                state,
                String(statusText, Charsets.UTF_8)
            )
        }
    }
    //CHAT CALLBACKS END

    init {
        // Looper.myLooper() is null on a thread without a Looper, so constructing on such a thread
        // throws before start is called.
        handler = Handler(Looper.myLooper()!!)
        // The native start runs inside the constructor with the user agent and STUN server; its
        // Int result is not kept.
        start(userAgent, stunServer)
    }
    private external fun start(userAgent: String, stunServer: String): Int
}
