/*
 * Drives VoipPjsip through one whole session against SipCaller on Robolectric's main looper. The
 * session registers, subscribes, calls out, takes a second call while the first is held, hangs up,
 * unregisters and sends a message. The listener turns the callbacks of interest into short
 * strings. drain runs whatever the library has posted to the main looper before reading them, so
 * each assertion sees the events in the order they were delivered.
 */
package com.fenbefen.pjsipjni

import android.os.Handler
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sip.SipCaller

@RunWith(RobolectricTestRunner::class)
class VoipPjsipTest {

    /**
     * Event strings in arrival order; drain empties it, so each check sees only what happened
     * since the previous one.
     */
    private val events = mutableListOf<String>()

    /**
     * Only the callbacks the test checks add an entry; the rest do nothing, so their events never
     * appear in the lists compared below.
     */
    private val listener = object : VoipProtocol {
        override fun onLibInitialized() {}
        override fun onLog(log: String) {}
        override fun onRegisterSuccess() { events += "registered" }
        override fun onRegisterFailure(code: Int) { events += "failed $code" }
        override fun onUnregistered() { events += "unregistered" }
        override fun onInviteIncoming(sessionId: Int, videoCount: Int, caller: String) { events += "incoming $sessionId $caller" }
        override fun onInviteRinging(sessionId: Int) { events += "ringing $sessionId" }
        override fun onInviteSessionProgress(sessionId: Int) {}
        override fun onInviteConnecting(sessionId: Int) {}
        override fun onInviteAnswered(sessionId: Int) { events += "answered $sessionId" }
        override fun onInviteRejected(sessionId: Int, statusText: String) {}
        override fun onCallClosed(sessionId: Int) { events += "closed $sessionId" }
        override fun onVideoParamsReceived(callId: Int, capDevId: Int, windInId: Int) {}
        override fun onReceivedWindowSize(width: Int, height: Int, winId: Int) {}
        override fun onVoicemailCountReceived(count: Int) {}
        override fun onImStatus(to: String, status: String) { events += "im $to $status" }
        override fun onImReceived(from: String, content: String) {}
        override fun onOnlineStateChanged(number: String, state: Int, statusText: String) { events += "presence $number $state $statusText" }
    }

    /**
     * Idles the main looper so the posted callbacks run, then returns a copy of the events and
     * clears the list; the copy is taken before clearing, so the returned list stays intact.
     */
    private fun drain(): List<String> {
        shadowOf(Looper.getMainLooper()).idle()
        return events.toList().also { events.clear() }
    }

    @Test
    fun registeredAccountCallsOutAndIsRungByACaller() {
        // The handler on the main looper is where the library's callbacks arrive, which is why
        // drain idles that looper before reading events.
        val lib = VoipPjsip(listener, "test", "", Handler(Looper.getMainLooper()))
        // With no account created yet, makeCall gives -1.
        assertEquals(-1, lib.makeCall("1002", false))
        lib.createAccount("sip.test", 5060, "1001", "secret", false)
        lib.subscribeToNumber("1001")
        assertEquals(listOf("registered", "presence 1001 1 Online"), drain())

        val out = lib.makeCall("1002", false)
        assertEquals(listOf("ringing $out", "answered $out"), drain())
        val incoming = SipCaller.ring("1003", false)
        lib.hold(out, true)
        // Holding the outgoing call leaves SipCaller reporting this state string for it;
        // CallsServiceTest expects the same string for a held call.
        assertEquals("1 0  0", SipCaller.callState(out))
        assertEquals(0, lib.answerCall(incoming, false))
        lib.endCall(out)
        // The incoming invite only shows up here, after hold and answer were already called,
        // because its callback waits on the main looper; the caller comes as a SIP URI with the
        // domain passed to createAccount.
        assertEquals(listOf("incoming $incoming <sip:1003@sip.test>", "answered $incoming", "closed $out"), drain())

        lib.sendUnregistration(true)
        lib.sendMessage("1002", "hi")
        // Once unregistered, the message to 1002 is reported with status 408.
        assertEquals(listOf("unregistered", "im 1002 408"), drain())
        lib.destroy()
    }
}
