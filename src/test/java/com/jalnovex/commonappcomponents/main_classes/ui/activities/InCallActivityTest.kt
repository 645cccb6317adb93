/*
 * Drives the call screen end to end under Robolectric: tests dial from the main screen, deliver
 * Firebase pushes or ring through SipCaller, then check CallsKeeper, SipCaller call states, the
 * ringer, notifications and the recent-calls store. Robolectric only records started services and
 * activities, so settle pumps the main looper and hands each started service intent to the one
 * CallsService and each InCallActivity intent to a single controller. setUp must fill UserStore
 * and create the service before any step. tearDown destroys the screen and service and clears
 * CallsKeeper and AcceptDeclineManager, whose state outlives the test instance.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import android.app.Application
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.swipe_button.SwipeButton
import android.view.MotionEvent
import android.app.NotificationManager
import android.media.AudioManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import com.google.firebase.messaging.RemoteMessage
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.calls.AcceptDeclineManager
import com.jalnovex.commonappcomponents.main_classes.calls.CallsKeeper
import com.jalnovex.commonappcomponents.main_classes.calls.CallsService
import com.jalnovex.commonappcomponents.main_classes.constants.LayoutIDs
import com.jalnovex.commonappcomponents.main_classes.model.CallModel
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.realm.RecentCallsEntryRealm
import com.jalnovex.commonappcomponents.main_classes.services.FirebasePushService
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.RingingFragment
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarButton
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarView
import com.jalnovex.commonappcomponents.main_classes.utils.Ringer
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import sip.SipCaller
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class InCallActivityTest {

    /**
     * The application whose shadow reports every service and activity the code starts; settle
     * reads them from here.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var service: CallsService
    /**
     * Stays null until settle sees the first InCallActivity intent. It is replaced whenever the
     * current screen is finishing.
     */
    private var controller: ActivityController<InCallActivity>? = null
    /**
     * Throws if no call screen has been opened yet.
     */
    private val screen get() = controller!!.get()
    /**
     * Filled by a listener that settle attaches to each new screen, so it holds every status text
     * in order, repeats included.
     */
    private val statuses = mutableListOf<String>()

    @Before
    fun setUp() {
        // Filled before CallsService is created, so the credentials are already present when it
        // starts.
        UserStore.instance.extensionId = 7
        UserStore.instance.sipUser = "1001"
        UserStore.instance.sipPassword = "secret"
        service = Robolectric.buildService(CallsService::class.java).create().get()
    }

    @After
    fun tearDown() {
        // Only a screen not yet destroyed is taken through pause, stop and destroy.
        controller?.takeIf { !it.get().isDestroyed }?.pause()?.stop()?.destroy()
        service.onDestroy()
        // CallsKeeper is shared state, so calls left here would show up in the next test.
        CallsKeeper.removeAllCalls()
        CallsKeeper.activeCallUuid = null
        AcceptDeclineManager.instance?.finish()
    }

    /**
     * Runs the looper for [millis] and hands what the app started to the service and the call
     * screen, as Android would, until nothing more is started.
     */
    private fun settle(millis: Long = 0) {
        // A pass that starts something may lead to more starts, so passes repeat until one starts
        // neither a service nor an activity. Each pass idles for millis: settle(1000) that starts
        // one service and then nothing advances the clock 2000 ms.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
            // Delivered with flags 0 and start id 1, to the same service instance every time.
            val started = shadowOf(app).nextStartedService?.also { service.onStartCommand(it, 0, 1) }
            val opened = shadowOf(app).nextStartedActivity?.also {
                // Intents for other screens are consumed and dropped. opened stays non-null, so
                // the loop still runs another pass.
                if (it.component?.className != InCallActivity::class.java.name) return@also
                val current = controller
                // A new screen is built when none exists or the current one is finishing. Only the
                // new screen's status view gets the listener that feeds statuses.
                if (current == null || current.get().isFinishing) {
                    controller = Robolectric.buildActivity(InCallActivity::class.java, it).setup()
                    screen.tvCallStatus.doAfterTextChanged { text -> statuses += text.toString() }
                } else {
                    // An open screen receives the intent through newIntent instead of a second
                    // instance being built.
                    current.newIntent(it)
                }
            }
        } while (started != null || opened != null)
    }

    /** A call button of the main screen calls [number] (as the dialer, contacts and call card do). */
    private fun dial(number: String, mode: VideoCallMode = VideoCallMode.NO_VIDEO): MainActivity {
        // A fresh MainActivity is built for each dial; the number is passed as both the number and
        // the name.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.onUserCallEnvoked(number, number, "", -1L, mode)
        settle()
        return main
    }

    /** A push as Firebase hands it to the app. */
    private fun push(data: Map<String, String>) {
        // A fresh FirebasePushService is built for each push, and settle then routes what it
        // starts.
        Robolectric.buildService(FirebasePushService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("x@fcm.googleapis.com").setData(data).build())
        settle()
    }

    /** The numbers of the missed page of the recent calls. */
    private fun missedNumbers() = RecentCallsEntryRealm.getInstance()
        .getRecentCallEntries(null, RecentCallsEntryRealm.FilterMode.MISSED).map { it.getLastCalledNumber() }

    private fun ring(number: String): CallModel {
        // The returned session id finds the CallModel after settling; the !! fails the test if no
        // call was created for it.
        val sessionId = SipCaller.ring(number, false)
        settle()
        return CallsKeeper.findCallBySessionId(sessionId)!!
    }

    /**
     * Throws ClassCastException for any view that is not a ToolbarButton; the click goes to its
     * inner button.
     */
    private fun tap(toolbarButton: View) = (toolbarButton as ToolbarButton).button.performClick()

    /**
     * Null both when no RingingFragment is attached and when more than one is.
     */
    private fun ringingFragment() = screen.supportFragmentManager.fragments.filterIsInstance<RingingFragment>().singleOrNull()

    /**
     * Depth-first search in child order that returns the first TextView whose whole text equals
     * text.
     */
    private fun findText(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    /** Taps the option of the open dialog (or menu) that reads [text]. */
    private fun choose(text: String) {
        // The matching text view may have no listener of its own, so the search climbs to the
        // nearest ancestor that has one. The !! fails when no ancestor does.
        var view = findText(ShadowDialog.getLatestDialog().window!!.decorView, text)
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        view!!.performClick()
    }

    @Test
    fun aCallButtonOpensTheCallScreenThatRingsConnectsAndHangsUpFromItsButton() {
        dial("1002", VideoCallMode.VIDEO)
        val call = CallsKeeper.calls.single()
        assertTrue(call.withVideo)
        assertEquals(CallModel.State.SPEAKING, call.state)
        // distinct drops the repeats, so the first three different texts must be connect, then
        // calling, then the timer's 00:00.
        assertEquals(listOf(R.string.connect, R.string.calling).map { app.getString(it) } + "00:00", statuses.distinct().take(3))

        screen.btnFinishCall.performClick()
        // The extra second lets queued work after the hang-up run before the checks.
        settle(1000)
        assertTrue(screen.isFinishing)
        assertEquals(0, CallsKeeper.getCallsCount())
        assertNull(SipCaller.callState(call.sessionId))
    }

    @Test
    fun aCallScreenThatTheSystemRecreatesKeepsItsCallAndDialsNothingAgain() {
        dial("1002")
        val call = CallsKeeper.calls.single()
        // Recreating the screen must reuse the existing call. The list check catches a second
        // dial, and the state check confirms the SIP session still exists.
        controller!!.recreate()
        settle(1000)
        assertEquals(listOf(call), CallsKeeper.calls)
        assertEquals(CallModel.State.SPEAKING, call.state)
        assertNotNull(SipCaller.callState(call.sessionId))
    }

    @Test
    fun aSecondRingWhileThePhoneVibratesKeepsVibratingUntilStopped() {
        // Vibrate mode makes the ringer vibrate rather than play a tone; the ring is started twice
        // on purpose.
        app.getSystemService(AudioManager::class.java)!!.ringerMode = AudioManager.RINGER_MODE_VIBRATE
        val ringer = Ringer(app)
        ringer.ring(null)
        ringer.ring(null)
        assertTrue(ringer.isRinging())
        ringer.stopRing()
        assertFalse(ringer.isRinging())
    }

    @Test
    fun aSwipeHeldAgainstTheAnswerEdgeAnswersOnce() {
        push(mapOf("event" to "bridge", "caller_id_number" to "1003"))
        ring("1003")
        val swipe = ringingFragment()!!.mSwipeButton
        var accepts = 0
        swipe.setListener(object : SwipeButton.SwipeButtonListener {
            override fun onAccept() { accepts++ }
            override fun onDecline() {}
        })
        // The slider is taken as the swipe button's last child.
        val slider = swipe.getChildAt(swipe.childCount - 1)
        // y stays at the slider's vertical centre for the whole gesture.
        val y = slider.y + slider.height / 2f
        var x = slider.x + slider.width / 2f
        fun touch(action: Int) {
            slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        // With slider.x 0, width 60 and a swipe width of 300, x starts at 30 and moves in 10-pixel
        // steps until it reaches 360. That is 33 moves, each followed by 20 ms of looper time, and
        // accepts must still end at exactly 1.
        touch(MotionEvent.ACTION_DOWN)
        // The finger goes on past the edge, where the slider stays against the answer target.
        while (x < swipe.width + slider.width) { x += 10f; touch(MotionEvent.ACTION_MOVE) }
        assertEquals(1, accepts)
    }

    @Test
    fun aBridgePushRingsTheScreenThatAcceptsDeclinesAndHoldsAndAcceptsFromTheNotification() {
        push(mapOf("event" to "bridge", "caller_id_number" to "1003", "caller_id_name" to "Carol"))
        // The bridge push alone must bring the service's SIP connection up before any call rings.
        assertTrue(service.isConnected())
        // The phone's default ringtone, and a fresh shared ringer.
        val tone = Uri.parse("content://media/internal/audio/media/1")
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, tone)
        // Gives the shadow media player info for this source so the ringer can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), ShadowMediaPlayer.MediaInfo())
        val ringer = Ringer(app)
        val first = ring("1003")
        assertEquals("Carol", first.sipDisplayName)
        // Read before the accept so the later check compares ringing before and after it.
        val rang = ringer.isRinging()
        ringingFragment()!!.onAccept()
        settle()
        assertEquals(listOf(true, false), listOf(rang, ringer.isRinging()))
        assertEquals(CallModel.State.SPEAKING, first.state)
        assertNull(ringingFragment())

        val declined = ring("1004")
        // The decline must end the SIP session and leave the first call alone, and the number must
        // be listed as missed.
        ringingFragment()!!.mBtnDecline.performClick()
        settle()
        assertNull(SipCaller.callState(declined.sessionId))
        assertEquals(listOf(first), CallsKeeper.calls)
        assertTrue("1004" in missedNumbers())

        val third = ring("1005")
        // The foreground notification's custom layout is inflated into a throwaway FrameLayout.
        // Clicking its button starts what the notification button would, and settle delivers that.
        shadowOf(service).lastForegroundNotification.contentView.apply(app, FrameLayout(app))
            .findViewById<View>(LayoutIDs.icn_btn_hold_and_accept)!!.performClick()
        settle()
        assertTrue(first.isHeld)
        assertEquals(CallModel.State.SPEAKING, third.state)
        assertEquals(third.uuid, CallsKeeper.activeCallUuid)

        // With only the notification showing (no call screen), its decline stops the ringtone too.
        SipCaller.ring("1008", false)
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(app).clearNextStartedActivities()
        shadowOf(service).lastForegroundNotification.contentView.apply(app, FrameLayout(app))
            .findViewById<View>(LayoutIDs.icn_btn_decline)!!.performClick()
        settle()
        assertEquals(listOf(first, third), CallsKeeper.calls)
        assertFalse(ringer.isRinging())
    }

    @Test
    fun theCallScreenButtonsHoldMuteSpeakDialSwapTransferAndConferenceAndTheBarReturnsToTheCall() {
        val main = dial("1002")
        val first = CallsKeeper.calls.single()
        screen.btnHold.performClick()
        // SipCaller's state string for the session shows the call as held.
        assertEquals("1 0  0", SipCaller.callState(first.sessionId))
        screen.btnHold.performClick()
        screen.btnMuteMic.performClick()
        screen.btnSpeaker.performClick()
        screen.btnDialpad.performClick()
        screen.dialer!!.addSymbol("5")
        // After unhold, mute, speaker and the dialpad digit, the state string carries the mute
        // flag and the digit 5.
        assertEquals("0 1 5 0", SipCaller.callState(first.sessionId))
        assertTrue(app.getSystemService(AudioManager::class.java)!!.isSpeakerphoneOn)

        // Opens the call screen's menu and taps the option with that label.
        fun menu(option: Int) {
            tap(screen.mainView.mainHolder.menuButton)
            choose(app.getString(option))
        }
        /** The picker that [open] shows picks [number]; it is shown before the call timer's queued ticks reach it. */
        fun pick(number: String, open: () -> Unit) {
            open()
            screen.supportFragmentManager.executePendingTransactions()
            settle()
            // onNumberPicked is called directly, as the picker would call it once a number is
            // chosen.
            screen.onNumberPicked(number, number, -1L)
            settle(1000)
        }
        pick("1004") { menu(R.string.new_call) }
        val second = CallsKeeper.calls[1]
        assertTrue(first.isHeld)
        menu(R.string.swap_calls)
        // The swap needs 400 ms of looper time before the hold flags change over.
        settle(400)
        assertEquals(listOf(false, true), listOf(first.isHeld, second.isHeld))

        pick("1005") { screen.btnCallTransfer.performClick() }
        // The transfer ends the first call's SIP session and leaves the second call active.
        assertNull(SipCaller.callState(first.sessionId))
        assertEquals(second.uuid, CallsKeeper.activeCallUuid)

        pick("1006") { screen.btnConfCall.performClick() }
        val group = CallsKeeper.calls.single()
        assertEquals(second, group.groupedCalls[0])
        // The expected state ends with 1 shifted left by the second grouped call's session id; a
        // session id of 3 gives 8.
        assertEquals("0 0  ${1 shl group.groupedCalls[1].sessionId}", SipCaller.callState(second.sessionId))

        tap(screen.mainView.mainHolder.backButton)
        settle()
        // The bar is taken from a freshly built ToolbarView on the main screen. The 300 ms idle
        // lets its height grow above zero before it is checked.
        val bar = ToolbarView(main, hasSearch = false).getChildAt(0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertTrue(bar.layoutParams.height > 0)
        bar.performClick()
        // Tapping the bar must start InCallActivity again.
        assertEquals(InCallActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun aCallerWhoHangsUpBeforeTheAnswerClosesTheScreenAndLeavesAMissedEntryAndNotification() {
        settle()
        // The service is started with REGISTER and settled before the incoming call rings.
        CallsService.start(app, CallsService.StartServiceCommand.REGISTER)
        settle()
        val missed = ring("1006")
        assertNotNull(ringingFragment())
        // The caller hangs up while the ringing fragment is still shown, before any answer.
        SipCaller.hangUp(missed.sessionId)
        settle(1000)
        assertTrue(screen.isFinishing)
        assertTrue("1006" in missedNumbers())
        val notifications = app.getSystemService(NotificationManager::class.java)!!
        assertNotNull(shadowOf(notifications).getNotification(MISSED_CALL_NOTIFICATION))

        // A missed call the server reports by push.
        notifications.cancelAll()
        push(mapOf("event" to "bridge", "caller_id_number" to "1007"))
        push(mapOf("event" to "missed", "caller_id_number" to "1007"))
        // After the bridge and missed pushes, no foreground notification may remain.
        assertNull(shadowOf(service).lastForegroundNotification)
        assertTrue("1007" in missedNumbers())
        assertNotNull(shadowOf(notifications).getNotification(MISSED_CALL_NOTIFICATION))

        // A missed push whose recording runs after the call service has stopped.
        assertNotNull(CallsService.instance)
        // The push is received without settling, and the service is destroyed before the queued
        // work runs. The missed entry must still be recorded.
        Robolectric.buildService(FirebasePushService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("x@fcm.googleapis.com").setData(mapOf("event" to "missed", "caller_id_number" to "1008")).build())
        service.onDestroy()
        settle()
        assertTrue("1008" in missedNumbers())
    }

    private companion object {
        /**
         * Id of the missed-call notification that the checks look up.
         */
        const val MISSED_CALL_NOTIFICATION = 125
    }
}
