/*
 * Exercises CallsService on Robolectric with calls placed and received through SipCaller. The
 * cases are an outgoing call and its hangup, a second call holding the first, two merged calls
 * driven by mute, DTMF and transfer, and incoming calls that are answered, declined or missed.
 * Commands reach the service through start, UI actions reach it through EventBus via post, and
 * incoming invites arrive through ring. Each helper then idles the main looper, where C.appHandler
 * posts, so the service has reacted before the assertions. setUp sets the shared CallsKeeper,
 * UserStore and AcceptDeclineManager state and tearDown resets it, so one test's calls cannot leak
 * into the next.
 */
package com.jalnovex.commonappcomponents.main_classes.calls

import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.os.Handler
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.events.CallTransferEvent
import com.jalnovex.commonappcomponents.main_classes.events.ConnectCallsEvent
import com.jalnovex.commonappcomponents.main_classes.events.DtmfEvent
import com.jalnovex.commonappcomponents.main_classes.events.MuteEvent
import com.jalnovex.commonappcomponents.main_classes.events.ToServiceEvent
import com.jalnovex.commonappcomponents.main_classes.managers.MissedCallNotificationManager
import com.jalnovex.commonappcomponents.main_classes.model.CallModel
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.ui.activities.InCallActivity
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sip.SipCaller
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CallsServiceTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var service: CallsService

    @Before
    fun setUp() {
        C.appContext = app
        C.appHandler = Handler(Looper.getMainLooper())
        // Credentials go into the shared UserStore instance before the service is created.
        UserStore.instance.extensionId = 7
        UserStore.instance.sipUser = "1001"
        UserStore.instance.sipPassword = "secret"
        service = Robolectric.buildService(CallsService::class.java).create().get()
    }

    @After
    fun tearDown() {
        // CallsKeeper is shared across tests, so its calls and active call are cleared here, and
        // any AcceptDeclineManager left over from an incoming call is finished.
        service.onDestroy()
        CallsKeeper.removeAllCalls()
        CallsKeeper.activeCallUuid = null
        AcceptDeclineManager.instance?.finish()
    }

    /** Runs what CallsService.start sent, as Android would, then the posted callbacks. */
    private fun start(command: CallsService.StartServiceCommand, number: String? = null) {
        CallsService.start(app, command, number, number)
        // Robolectric records the service intent instead of delivering it, so it is taken back
        // with nextStartedService and passed to onStartCommand with start id 1.
        service.onStartCommand(shadowOf(app).nextStartedService, 0, 1)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun post(event: ToServiceEvent) {
        EventBus.getDefault().post(event)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun ring(number: String): CallModel {
        SipCaller.ring(number, false)
        shadowOf(Looper.getMainLooper()).idle()
        // The newest call in CallsKeeper is taken to be the one just rung.
        return CallsKeeper.calls.last()
    }

    @Test
    fun outgoingCallRegistersConnectsAndHangsUp() {
        start(CallsService.StartServiceCommand.START_AUDIO_CALL, "1002")
        assertTrue(service.isConnected())
        val call = CallsKeeper.findCallByUUID(CallsKeeper.activeCallUuid)!!
        assertEquals(CallModel.State.SPEAKING, call.state)
        // Hangup marks the call HANGED_UP, removes it from CallsKeeper and ends its SipCaller
        // session, whose state then reads null.
        post(ToServiceEvent(ToServiceEvent.SERVICE_HANGUP, call.uuid))
        assertEquals(CallModel.State.HANGED_UP, call.state)
        assertEquals(0, CallsKeeper.getCallsCount())
        assertNull(SipCaller.callState(call.sessionId))
    }

    @Test
    fun secondCallHoldsTheFirstAndTheHeldOneCanBeHungUp() {
        start(CallsService.StartServiceCommand.START_AUDIO_CALL, "1002")
        val first = CallsKeeper.calls[0]
        start(CallsService.StartServiceCommand.START_AUDIO_CALL, "1004")
        val second = CallsKeeper.calls[1]
        assertTrue(first.isHeld)
        // The held first call shows the same SipCaller state string that VoipPjsipTest sees after
        // hold.
        assertEquals("1 0  0", SipCaller.callState(first.sessionId))
        assertEquals(second.uuid, CallsKeeper.activeCallUuid)

        post(ToServiceEvent(ToServiceEvent.SERVICE_HANGUP, first.uuid))
        // Hanging up the held call leaves the active one untouched.
        assertEquals(listOf(second), CallsKeeper.calls)
        assertEquals(second.uuid, CallsKeeper.activeCallUuid)
        assertNull(SipCaller.callState(first.sessionId))
    }

    @Test
    fun mergedCallsAreBridgedAndTheControlsReachTheFarEnd() {
        start(CallsService.StartServiceCommand.START_AUDIO_CALL, "1002")
        val first = CallsKeeper.calls[0]
        start(CallsService.StartServiceCommand.START_AUDIO_CALL, "1004")
        val second = CallsKeeper.calls[1]
        post(ConnectCallsEvent(second.uuid, first.uuid))
        // idleFor also runs tasks posted with a delay of up to one second, which idle alone would
        // leave queued; the merge is checked only after them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // After the merge CallsKeeper holds one call whose groupedCalls list the first call, then
        // the second, and the first is no longer held.
        assertEquals(listOf(first, second), CallsKeeper.calls.single().groupedCalls)
        assertFalse(first.isHeld)

        post(MuteEvent(second.uuid, true))
        post(DtmfEvent(second.uuid, "5"))
        assertTrue(second.isOnMute)
        // The second call's SipCaller state now carries the digit 5 and a mask with bit
        // first.sessionId set; for session 3, for example, that mask is 8.
        assertEquals("0 1 5 ${1 shl first.sessionId}", SipCaller.callState(second.sessionId))
        post(CallTransferEvent(first.uuid, "1005"))
        // Transferring the first call to 1005 ends its session and drops it from the list.
        assertEquals(listOf(second), CallsKeeper.calls)
        assertNull(SipCaller.callState(first.sessionId))
    }

    @Test
    fun incomingInviteRingsTheScreenAndIsAnswered() {
        start(CallsService.StartServiceCommand.REGISTER)
        val call = ring("1003")
        assertEquals(CallModel.State.INCOMING_RINGING, call.state)
        assertEquals("1003", call.number)
        // The activity started for the ring carries the call's uuid under InCallActivity.CALL_KEY.
        assertEquals(call.uuid, shadowOf(app).nextStartedActivity.getStringExtra(InCallActivity.CALL_KEY))

        // Sets the answer state first, then lets AcceptDeclineManager act on it; afterwards the
        // call is SPEAKING and the manager instance is gone.
        call.answerState = CallModel.AnswerState.ANSWERED
        AcceptDeclineManager.instance!!.start()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(CallModel.State.SPEAKING, call.state)
        assertNull(AcceptDeclineManager.instance)
    }

    @Test
    fun unansweredIncomingCallsAreMissedAndOnlyTheUndeclinedOneIsNotified() {
        // Gives MissedCallNotificationManager an empty intent to hand out when it asks for the
        // activity intent.
        MissedCallNotificationManager.startActivityIntentProvider =
            object : MissedCallNotificationManager.StartActivityIntentProvider {
                override val startActivityIntent = Intent()
            }
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        start(CallsService.StartServiceCommand.REGISTER)
        val declined = ring("1003")
        declined.answerState = CallModel.AnswerState.DECLINED
        AcceptDeclineManager.instance!!.start()
        shadowOf(Looper.getMainLooper()).idle()
        // A declined call's session is ended, and no missed-call notification is posted for it.
        assertNull(SipCaller.callState(declined.sessionId))
        assertNull(notifications.getNotification(MISSED_CALL_NOTIFICATION))

        val missed = ring("1004")
        // The far end hangs up before any answer, which is the missed case.
        SipCaller.hangUp(missed.sessionId)
        shadowOf(Looper.getMainLooper()).idle()
        // Both calls end with type 2 and leave CallsKeeper empty; only the second one posts the
        // notification.
        assertEquals(listOf(2, 2), listOf(declined.type, missed.type))
        assertEquals(0, CallsKeeper.getCallsCount())
        assertNotNull(notifications.getNotification(MISSED_CALL_NOTIFICATION))
    }

    private companion object {
        /**
         * Notification id that the missed-call checks look up.
         */
        const val MISSED_CALL_NOTIFICATION = 125
    }
}
