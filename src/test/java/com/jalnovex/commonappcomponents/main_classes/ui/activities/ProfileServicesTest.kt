/*
 * Robolectric tests that drive MainActivity's profile screens (voicemail, call recording, call
 * forwarding, caller ID and the receive-calls switch) against a LocalServers instance started for
 * each test. Each test stores a SIP account before the activity is built, opens screens through
 * the fragment manager, and taps list rows and dialog text. After every tap the main looper is
 * idled so posted UI work has run before the next assertion; results that depend on the servers
 * are polled with waitFor. Singletons such as UserStore, MwiReceiveManager and CallsService.sipLib
 * keep their state between tests, so each test sets the flags it relies on.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.api.tasks.AuthTask
import com.jalnovex.commonappcomponents.main_classes.calls.CallsKeeper
import com.jalnovex.commonappcomponents.main_classes.calls.CallsService
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.events.ToServiceEvent
import com.jalnovex.commonappcomponents.main_classes.managers.BadjesManager
import com.jalnovex.commonappcomponents.main_classes.model.CallForwardingRule
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.services.FirebasePushService
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.PopupDialog
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.CallForwardingFragment
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.EditProfileFragment
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.UserProfileFragment
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.VoicemailFragment
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.ProfileOptionCell
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.call_forwarding.CallForwardingView
import com.jalnovex.commonappcomponents.main_classes.utils.MwiReceiveManager
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.ixrobex.alexangan.zvonilka.LocalServers
import ru.ixrobex.alexangan.zvonilka.ui.fragments.CallRecordingsFragment
import ru.ixrobex.alexangan.zvonilka.waitFor
import java.io.File
import java.time.Duration

/** The services reached from the profile tab (and the voicemail push), logged in as alice (extension 201). */
@RunWith(RobolectricTestRunner::class)
class ProfileServicesTest {

    /**
     * JUnit builds a new test instance for every test, so each test gets its own servers, which
     * tearDown stops.
     */
    private val servers = LocalServers()
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        // The account has to be stored before the activity is built, so that the activity starts
        // already logged in.
        login("sip-alice-201")
        // setup() takes the activity through create, start, resume and visible before the test
        // touches it.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** Stores alice's SIP login as the login flow does. */
    private fun login(sipPassword: String) = UserStore.instance.saveSipAccount(AuthTask.SipAccount().apply {
        // The password is the only parameter, so a test can log in again with a wrong one and have
        // the server refuse its requests.
        extension_id = 201; login = "100201"; domain = "sip.localhost"; password = sipPassword
    })

    @After
    fun tearDown() {
        // Advancing the clock by six seconds runs every delayed task due within that time while
        // the servers are still up, because they are stopped only on the next line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)) // ends the profile's MWI wait
        servers.stop()
    }

    /**
     * Runs only the tasks that are already due; delayed tasks need idleFor or a waitFor that keeps
     * polling.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Fragments are looked up by a tag equal to their class name; if no such fragment exists, the
     * non-null cast throws and the test fails there.
     */
    private inline fun <reified T> fragment() = main.supportFragmentManager.findFragmentByTag(T::class.java.name) as T

    /**
     * Opens the profile again on every call, so each caller gets the list as it is drawn now.
     */
    private fun profile(): ListView {
        main.openUserProfileFragment()
        idle()
        return fragment<UserProfileFragment>().mainView.listView
    }

    /**
     * Compares each adapter item's text with the resolved string; first() throws if no row
     * matches, which fails the test.
     */
    private fun positionOf(list: ListView, text: Int) =
        (0 until list.adapter.count).first { (list.adapter.getItem(it) as UserProfileFragment.OptionsItemData).text == text.stringFromRes() }

    /** The profile row of [text] as the list draws it (its switch and voicemail count). */
    private fun profileCell(text: Int) = profile().let { it.adapter.getView(positionOf(it, text), null, it) as ProfileOptionCell }

    /**
     * performItemClick with a null view and id 0 calls the list's item-click listener directly,
     * without any touch events.
     */
    private fun tapRow(list: ListView, position: Int) {
        list.performItemClick(null, position, 0)
        idle()
    }

    private fun profileRow(text: Int) = profile().let { tapRow(it, positionOf(it, text)) }

    /**
     * Flattens the tree depth-first, the parent before its children, so the views come in layout
     * order from the top.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /** Taps the first text [text] in the dialog shown last (menu item, picker choice, button). */
    private fun tap(text: String) {
        val dialog = ShadowDialog.getLatestDialog()
        // Dialog buttons are TextViews too, so menu items, picker choices and buttons all match;
        // if a title has the same text, it is found first and gets the click.
        views(dialog.window!!.decorView).first { it is TextView && it.text.toString() == text }.performClick()
        idle()
    }

    /**
     * Selects a choice in a picker dialog, then confirms it with that dialog's OK button.
     */
    private fun pick(text: String) {
        tap(text)
        tap("OK")
    }

    @Test
    fun voicemailIsListedPlayedDeletedThenCountedFromThePushAndTheSipIndicator() {
        // The voicemail row opens VoicemailFragment, which loads its list from the server; waitFor
        // polls until the one seeded message appears.
        profileRow(R.string.voicemail)
        val list = fragment<VoicemailFragment>().getListView()
        waitFor { list.adapter.count == 1 }

        tapRow(list, 0)
        tap(R.string.listen.stringFromRes())
        // Listen fetches the file asynchronously, so the test waits until an activity start has
        // been recorded; peek leaves that start queued for the next line to take.
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        val preview = shadowOf(main).nextStartedActivity
        assertEquals(PreviewFileActivity::class.java.name, preview.component!!.className)
        // 7 * 16000 is 112000 audio bytes, plus 44 makes 112044 bytes expected for the downloaded
        // file.
        assertEquals(44L + 7 * 16000, File(preview.getStringExtra("file-key")!!).length()) // the 7 s WAV

        tapRow(list, 0)
        tap(R.string.delete.stringFromRes())
        waitFor { list.adapter.count == 0 }

        // The server stores a new message for extension 201 and queues a push; takePushes drains
        // that queue, and each push is passed straight to the service's onMessageReceived, as no
        // messaging backend runs in the test.
        servers.api.leaveVoicemail(201, "15550100203", "Bob office")
        val push = Robolectric.buildService(FirebasePushService::class.java).create().get()
        servers.api.takePushes().forEach { push.onMessageReceived(it.toRemoteMessage()) }
        idle()
        assertEquals("1", profileCell(R.string.voicemail).vmCountTextView.text.toString())
        // single() fails unless exactly one notification was posted, so the push must produce
        // exactly one.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(R.string.vm_received.stringFromRes(), shadowOf(notification).contentTitle)
        // savedIntent is the intent wrapped in the notification's PendingIntent; it must open
        // MainActivity on the profile.
        val opens = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opens.component!!.className)
        assertTrue(opens.getBooleanExtra(MainActivity.OPEN_PROFILE_KEY, false))

        // The profile registers SIP for a while; the server's MWI notify sets the count, then it unregisters.
        MwiReceiveManager.receivedVoicemail() // ends a wait that an earlier test's profile left open (statics outlive a test)
        // Robolectric does not start services on its own, so the service is built by hand and
        // runServiceStarts replays the starts the app requests.
        val service = Robolectric.buildService(CallsService::class.java).create().get()
        try {
            profile()
            // Opening the profile starts the MWI wait, which asks CallsService to register.
            assertTrue(MwiReceiveManager.isWorking())
            runServiceStarts(service)
            assertTrue(service.isConnected())
            // In this notify body, the 3 before the slash is the count of new messages that the
            // badge manager must report.
            CallsService.sipLib!!.mwiInfoReceived("Messages-Waiting: yes\r\nVoice-Message: 3/0 (0/0)\r\n")
            idle()
            assertEquals(3, BadjesManager.instance.lastUnreadVoicemailCount)
            // The notify ends the wait, and a start that unregisters is queued; replaying it must
            // leave the service disconnected.
            assertFalse(MwiReceiveManager.isWorking())
            runServiceStarts(service)
            assertFalse(service.isConnected())
        } finally {
            // In a finally block, so the service is destroyed even when an assertion above fails.
            service.onDestroy()
        }
    }

    /** Hands each start of CallsService to [service], as Android would. */
    private fun runServiceStarts(service: CallsService) {
        // Each start that is handled may queue further starts or posted work, so the loop idles
        // after each one and ends only when no start intent is left.
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            // Starts for other services are taken off the queue and dropped; every replayed start
            // uses flags 0 and start id 1.
            if (intent.component?.className == CallsService::class.java.name) service.onStartCommand(intent, 0, 1)
            idle()
        }
    }

    @Test
    fun recordSwitchRecordsACallWhichIsListedSearchedPlayedSharedAndDeleted() {
        // Recording starts off, so setting the switch below is a real change that shows the
        // disclaimer.
        UserStore.instance.recordCalls = false
        // Setting isChecked on the cell built by the adapter fires its change listener, as a tap
        // would.
        profileCell(R.string.record_calls).switcher.isChecked = true
        tap("OK") // the disclaimer
        assertTrue(UserStore.instance.recordCalls)

        val service = Robolectric.buildService(CallsService::class.java).create().get()
        try {
            // The start intent is only queued; the replay handles it, and the hangup sent on
            // EventBus to the active call's uuid ends the call so that its recording is saved.
            CallsService.start(app, CallsService.StartServiceCommand.START_AUDIO_CALL, "15550100203", "15550100203")
            runServiceStarts(service)
            EventBus.getDefault().post(ToServiceEvent(ToServiceEvent.SERVICE_HANGUP, CallsKeeper.activeCallUuid))
            idle()
        } finally {
            service.onDestroy()
        }

        profileRow(R.string.record_calls)
        val recordings = fragment<CallRecordingsFragment>()
        val list = recordings.listView
        waitFor { list.adapter.count == 1 }
        // The search filters the recordings by number: "0203" keeps the one call and "999" matches
        // nothing. The query is cleared afterwards so position 0 below is that recording.
        val search = recordings.mainView.toolbarView.searchBar
        search.setQuery("0203", false)
        assertEquals(1, list.adapter.count)
        search.setQuery("999", false)
        assertEquals(0, list.adapter.count)
        search.setQuery("", false)

        tapRow(list, 0)
        tap(R.string.listen.stringFromRes())
        val recording = File(shadowOf(main).nextStartedActivity.getStringExtra("file-key")!!)
        // More than 44 bytes, so the file holds data beyond a bare header.
        assertTrue(recording.length() > 44)

        tapRow(list, 0)
        tap(R.string.share.stringFromRes())
        // Share starts a chooser; the real send intent is carried in its EXTRA_INTENT, with the
        // file as a single stream URI.
        val shared = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = shared.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.single()
        // The file is exposed through the authority formed from the package name plus ".provider",
        // and the last segment of its URI is the file name.
        assertEquals("${app.packageName}.provider", uri.authority)
        assertEquals(recording.name, uri.lastPathSegment)

        // Edit mode, select all, delete, then confirm with OK; the recording must leave the list
        // and be removed from disk.
        recordings.mainView.trashClickListener!!()
        recordings.selectAllBtn.performClick()
        recordings.deleteBtn.performClick()
        tap("OK")
        waitFor { list.adapter.count == 0 }
        assertFalse(recording.exists())
    }

    @Test
    fun forwardingRulesAreAddedDisabledEditedAndDeleted() {
        // The receive-calls row opens CallForwardingFragment, whose adapter is set once its rules
        // have loaded.
        profileRow(R.string.receive_calls)
        val forwarding = fragment<CallForwardingFragment>()
        val view = forwarding.requireView() as CallForwardingView
        waitFor { view.rulesListView.adapter != null }
        // Reads the adapter again on every call, so waitFor sees the rules that are reloaded after
        // each change.
        fun rules() = (0 until view.rulesListView.adapter.count).map { view.rulesListView.adapter.getItem(it) as CallForwardingRule }

        // Add: the DID, busy to voicemail, no answer to an IVR, offline to a picked number.
        val rule = editRule(forwarding) { add ->
            add.mainView.phoneNumberView.button.performClick()
            // The first DID choice is picked and confirmed with OK.
            pick("15550109001")
            add.mainView.optionsView.busyView.button.performClick()
            tap(R.string.voicemail.stringFromRes())
            add.mainView.optionsView.noAnswerView.button.performClick()
            tap("IVR")
            pick("Main menu")
            // Choosing IVR and then the "Main menu" application shows its destination as "IVR
            // 5000".
            assertEquals("IVR 5000", add.mainView.optionsView.noAnswerView.numberText)
            add.mainView.optionsView.offlineView.button.performClick()
            tap(R.string.chats_number.stringFromRes())
            // The chats-number option starts NumberPickerActivity for a result; receiveResult
            // hands the picked number back to the add screen, as the real picker would.
            val picker = shadowOf(add).nextStartedActivityForResult
            assertEquals(NumberPickerActivity::class.java.name, picker.intent.component!!.className)
            shadowOf(add).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra("picked-number", "15550100203"))
        }
        waitFor { rules().size == 1 }
        with(rules().single()) {
            // The saved rule is enabled (status "1"), has busy, no-answer and offline on with
            // their applications and destinations, and has unconditional off ("0").
            assertEquals(listOf("15550109001", "1", "1", "voicemail", "1", "ivr", "5000", "1", "number", "15550100203", "0"),
                listOf(did, status, busy, busyApplication, noanswer, noAnswerApplication, noAnswerDestination,
                    offline, offlineApplication, offlineDestination, unconditional))
        }
        // The caller-ID picker stays for the profile's own request.
        assertFalse(ShadowDialog.getShownDialogs().any { (it as? PopupDialog)?.title == R.string.caller_id.stringFromRes() })

        tapRow(view.rulesListView, 0)
        tap(R.string.disable.stringFromRes())
        // Disable changes only the status, which becomes "0".
        waitFor { rules().single().status == "0" }

        // Edit starts the same add screen for a result, with the rule's current values filled in.
        editRule(forwarding, { tapRow(view.rulesListView, 0); tap(R.string.edit.stringFromRes()) }) { edit ->
            assertEquals("15550109001", edit.mainView.phoneNumberView.numberText)
            edit.mainView.optionsView.unconditionalView.button.performClick()
            tap(R.string.voicemail.stringFromRes())
        }
        waitFor { rules().single().unconditional == "1" }
        // Turning on unconditional to voicemail keeps the rule disabled, with busy and offline
        // both "0".
        with(rules().single()) { assertEquals(listOf("0", "0", "0", "voicemail"), listOf(status, busy, offline, unconditionalApplication)) }

        tapRow(view.rulesListView, 0)
        tap(R.string.delete.stringFromRes())
        waitFor { rules().isEmpty() }
    }

    /** Opens AddForwardingRuleActivity (add, or as [open] does), sets options with [edit], taps Done and hands the result back. */
    private fun editRule(forwarding: CallForwardingFragment,
                         open: () -> Unit = { (forwarding.requireView() as CallForwardingView).addClickListener!!() },
                         edit: (AddForwardingRuleActivity) -> Unit) {
        // open() must start AddForwardingRuleActivity for a result from main; that recorded
        // request is then used to build the screen, so it gets the same extras.
        open()
        val request = shadowOf(main).nextStartedActivityForResult.intent
        val add = Robolectric.buildActivity(AddForwardingRuleActivity::class.java, request).setup().get()
        idle()
        // The screen loads DIDs and applications from the server; the pickers are used only once
        // both have finished loading.
        waitFor { !add.getDidsPending && !add.getApplicationsPending }
        edit(add)
        add.mainView.doneButton.performClick()
        // Robolectric does not link the two activities, so the result code and intent that the add
        // screen set on Done are delivered to main by hand.
        shadowOf(main).receiveResult(request, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        idle()
    }

    @Test
    fun callerIdIsPickedFromTheDidsThenSetBackToAuto() {
        // Dynamic caller ID starts on, so picking a fixed number has to turn it off.
        UserStore.instance.dynamicCid = true
        main.openEditProfileFragment()
        idle()
        val list = fragment<EditProfileFragment>().listView
        // The row is found by its item's toString, "CALLER_ID", not by its position.
        val callerIdRow = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == "CALLER_ID" }
        tapRow(list, callerIdRow)
        // The picker opens only after the DIDs have been fetched, so the test waits for a dialog
        // with the caller-ID title.
        waitFor { (ShadowDialog.getLatestDialog() as? PopupDialog)?.title == R.string.caller_id.stringFromRes() }
        pick("15550109002")
        waitFor { UserStore.instance.callerIdNumber == "15550109002" }
        assertFalse(UserStore.instance.dynamicCid)

        tapRow(list, callerIdRow)
        // Reopened, the picker must show position 2 as selected before Auto is picked, which turns
        // dynamic caller ID back on.
        waitFor { (ShadowDialog.getLatestDialog() as? PopupDialog)?.pickerParams?.selectedPosition == 2 }
        pick(R.string.auto.stringFromRes())
        waitFor { UserStore.instance.dynamicCid }
    }

    @Test
    fun receiveCallsSwitchIsStoredAfterTheServerTakesIt() {
        // The stored value changes only after the server accepts the setting, so each toggle is
        // followed by a wait for the store.
        UserStore.instance.receiveCalls = true
        profileCell(R.string.receive_calls).switcher.isChecked = false
        waitFor { !UserStore.instance.receiveCalls }
        profileCell(R.string.receive_calls).switcher.isChecked = true
        waitFor { UserStore.instance.receiveCalls }

        // A setting the server refuses is not stored.
        login("wrong")
        // After logging in again with a wrong password, the server refuses the change; an error
        // dialog shows and the stored value stays true.
        profileCell(R.string.receive_calls).switcher.isChecked = false
        waitFor { (ShadowDialog.getLatestDialog() as? PopupDialog)?.message == "Authentication failed" }
        assertTrue(UserStore.instance.receiveCalls)
    }
}
