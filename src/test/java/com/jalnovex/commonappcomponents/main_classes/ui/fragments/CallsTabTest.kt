package com.jalnovex.commonappcomponents.main_classes.ui.fragments

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.RawContacts
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.SearchView
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import com.jalnovex.commonappcomponents.main_classes.api.tasks.AuthTask
import com.jalnovex.commonappcomponents.main_classes.calls.CallsService
import com.jalnovex.commonappcomponents.main_classes.chat.ChatManager
import com.jalnovex.commonappcomponents.main_classes.model.CallModel
import com.jalnovex.commonappcomponents.main_classes.model.ContactsBookItem
import com.jalnovex.commonappcomponents.main_classes.model.RecentCall
import com.jalnovex.commonappcomponents.main_classes.model.RecentCallEntry
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.realm.ContactsRealm
import com.jalnovex.commonappcomponents.main_classes.realm.RecentCallsEntryRealm
import com.jalnovex.commonappcomponents.main_classes.realm.RecentCallsWriter
import com.jalnovex.commonappcomponents.main_classes.realm.dispatcher.RealmDispatcher
import com.jalnovex.commonappcomponents.main_classes.services.FirebasePushService
import com.jalnovex.commonappcomponents.main_classes.ui.activities.InCallActivity
import com.jalnovex.commonappcomponents.main_classes.ui.activities.MainActivity
import com.jalnovex.commonappcomponents.main_classes.ui.activities.OneChatActivity
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.base.BasePageListFragment
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.base.BaseRecentCallsPage
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.page_fragments.AllCallsPage
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.page_fragments.MissedCallsPage
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.RecentCallCell
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.dialer.DialerButton
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.calls.CallsView
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.main.MainView
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.new_contact.NewContactView
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.ixrobex.alexangan.zvonilka.LocalServers
import ru.ixrobex.alexangan.zvonilka.waitFor

/** The phone's contacts provider as the device keeps it: raw contacts with name and phone rows, read through Phone.CONTENT_URI. */
class PhoneBook : ContentProvider() {
    /**
     * Raw-contact inserts and data rows share this one list. Each insert returns the list size as
     * its id, so ids increase: the first contact gets raw id 1, its name row 2 and its phones 3
     * and 4, and the next contact gets 5.
     */
    private val rows = mutableListOf<ContentValues>()
    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        rows.add(ContentValues(values))
        return Uri.withAppendedPath(uri, rows.size.toString())
    }
    /**
     * The uri, selection, arguments and sort are all ignored. There is one row for every phone
     * row, joined with its name row by RAW_CONTACT_ID; a phone with no name row makes first()
     * throw, and the projection must not be null.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        MatrixCursor(projection).apply {
            rows.filter { it.getAsString(Data.MIMETYPE) == Phone.CONTENT_ITEM_TYPE }.forEach { phone ->
                val raw = phone.getAsLong(Data.RAW_CONTACT_ID)
                val name = rows.first { it.getAsString(Data.MIMETYPE) == StructuredName.CONTENT_ITEM_TYPE && it.getAsLong(Data.RAW_CONTACT_ID) == raw }
                // DISPLAY_NAME comes from the name row and RAW_CONTACT_ID is the raw id; every
                // other column is read from the phone row and is null when that row lacks it.
                addRow(projection!!.map { if (it == Phone.DISPLAY_NAME) name.get(StructuredName.DISPLAY_NAME) else if (it == Phone.RAW_CONTACT_ID) raw else phone.get(it) })
            }
        }
    /**
     * Update and delete change nothing and report zero rows.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
}

/**
 * MainActivity started logged in as the seed's alice (extension 201, SIP login 100201) against the local servers,
 * the phone book filled through the contacts provider and synced by the app, and recent calls written as calls end.
 */
class LoggedInMain {
    /**
     * Each test class holds its own harness, so every test starts fresh servers, and stop() shuts
     * them down.
     */
    val servers = LocalServers()
    val app = RuntimeEnvironment.getApplication()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** contacts: name to numbers (a number after "CallsApp:" is stored under the app's label). */
    fun start(contacts: Map<String, List<String>>, calls: List<Pair<String, Int>>): MainActivity {
        // Deletes all recent calls, call entries, contacts and phones, so data left by an earlier
        // test does not appear in the lists.
        RealmDispatcher.getRealmInstance().executeTransaction { realm ->
            listOf(RecentCall::class.java, RecentCallEntry::class.java, ContactsBookItem::class.java,
                com.jalnovex.commonappcomponents.main_classes.model.Phone::class.java).forEach { realm.where(it).findAll().deleteAllFromRealm() }
        }
        UserStore.instance.saveSipAccount(AuthTask.SipAccount().apply { extension_id = 201; login = "100201"; domain = "sip.localhost"; password = "sip-alice-201" })
        // Registered under the contacts authority, so the app's queries on ContactsContract URIs
        // reach PhoneBook.
        Robolectric.setupContentProvider(PhoneBook::class.java, "com.android.contacts")
        val resolver = app.contentResolver
        for ((name, numbers) in contacts) {
            // The id returned by the insert is the last segment of its URI, and it becomes the raw
            // contact id of the rows below.
            val raw = resolver.insert(RawContacts.CONTENT_URI, ContentValues())!!.lastPathSegment!!.toLong()
            resolver.insert(Data.CONTENT_URI, ContentValues().apply {
                put(Data.RAW_CONTACT_ID, raw); put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE); put(StructuredName.DISPLAY_NAME, name)
            })
            for (number in numbers) resolver.insert(Data.CONTENT_URI, ContentValues().apply {
                // For "CallsApp:100202" the number is "100202" and the label is "CallsApp".
                // Without a colon, substringAfter returns the whole string and the label is empty.
                // Every phone row is TYPE_CUSTOM.
                put(Data.RAW_CONTACT_ID, raw); put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE); put(Phone.NUMBER, number.substringAfter(':'))
                put(Phone.TYPE, Phone.TYPE_CUSTOM); put(Phone.LABEL, number.substringBefore(':', ""))
            })
        }
        // The sync finishes asynchronously; its callback sets the flag that waitFor polls.
        var synced = false
        ContactsRealm.instance.syncContactsWithPhonebook(app, object : ContactsRealm.OnContactsSyncedListener {
            override fun onContactsSynced() { synced = true }
        })
        waitFor { synced }
        val now = System.currentTimeMillis()
        // Call i starts (size − i) seconds before now, so later calls in the list are newer: with
        // four calls, the first starts at now − 4000 ms and the last at now − 1000 ms.
        calls.forEachIndexed { i, (number, type) ->
            RecentCallsWriter().saveRecentCall(CallModel(-1, number, number, "call$i", -1).apply { this.type = type; startTime = now - 1000L * (calls.size - i) })
        }
        idle()
        // Builds the per-number entries that the recent-call pages show from the calls saved
        // above.
        RecentCallsEntryRealm.getInstance().syncRecentCalls()
        idle()
        // The activity is built last and the looper is idled, so its pages load the data prepared
        // above.
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
    }

    fun stop() {
        // The instance is null when no test created CallsService, and the safe call then skips it.
        CallsService.instance?.onDestroy()
        servers.stop()
    }

    /** The fragment in MainActivity's main container (screens opened over the tabs) or the tabs' container. */
    fun shown(activity: MainActivity) = activity.supportFragmentManager.let { it.findFragmentById(101111) ?: it.findFragmentById(113322) }!!

    /**
     * Returns the first view of that type in the tree order; first() throws if none exists.
     */
    inline fun <reified T : View> find(v: View): T = findAll(v).filterIsInstance<T>().first()

    /**
     * Flattens the tree depth-first, the parent before its children.
     */
    fun findAll(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { findAll(g.getChildAt(it)) } } ?: emptyList())

    /** Taps the shown view with this text, in the screen or in the dialog on top of it. */
    fun click(root: View, text: String) {
        // Clicks the first TextView in the tree whose text matches exactly, then runs the posted
        // work.
        findAll(root).first { it is TextView && it.text.toString() == text }.performClick()
        idle()
    }

    /**
     * Searches only the dialog shown last, from its decor view.
     */
    fun clickInDialog(text: String) = click(ShadowDialog.getLatestDialog().window!!.decorView, text)

    /** The outgoing call the tap started: InCallActivity's number and whether it is a video call. */
    fun startedCall(activity: Activity): Pair<String?, Boolean> = shadowOf(activity).nextStartedActivity.let {
        // nextStartedActivity takes the start off the queue, so each call checks the next call
        // that was started.
        assertEquals(InCallActivity::class.java.name, it.component!!.className)
        it.getStringExtra(InCallActivity.NUMBER_KEY) to it.getBooleanExtra(InCallActivity.WITH_VIDEO, false)
    }

    /** Builds the row the list shows at position, with its buttons. */
    fun row(list: ListView, position: Int): View = list.adapter.getView(position, null, list)

}

/**
 * Tests of the recent-calls pages, the dialer and the contact card, each on a fresh LoggedInMain.
 */
@RunWith(RobolectricTestRunner::class)
class CallsTabTest {
    private val main = LoggedInMain()

    @After
    fun stop() = main.stop()

    /**
     * The calls are listed oldest first, and entries are newest first with one entry per number:
     * 100202 (now − 1000 ms), +442070000000 (its later call, now − 2000 ms), then the contact's
     * +15550100203 (now − 3000 ms), which shows under the contact's name.
     */
    private fun start() = main.start(mapOf("Bob Office" to listOf("+1 555 010 0203", "+44 20 7000 0009")),
        listOf("+442070000000" to RecentCall.TYPE_INCOMING, "+15550100203" to RecentCall.TYPE_OUTGOING, "+442070000000" to RecentCall.TYPE_INCOMING, "100202" to RecentCall.TYPE_MISSED))

    /**
     * The pages are the CallsFragment's child fragments that are recent-call pages.
     */
    private fun pages(activity: MainActivity) = (main.shown(activity) as CallsFragment).childFragmentManager.fragments.filterIsInstance<BaseRecentCallsPage>()

    private fun names(page: BasePageListFragment) = (0 until page.adapter!!.count).map { (page.adapter!!.getItem(it) as RecentCallEntry).getDisplayName() }

    @Test
    fun recentCallsListMissedOnesSearchOpenCallCopyDeleteAndAreSeenOnLeaving() {
        val activity = start()
        // single() requires exactly one All page and one Missed page.
        val (all, missed) = pages(activity).let { p -> p.single { it is AllCallsPage } to p.single { it is MissedCallsPage } }
        assertEquals(listOf("100202", "+442070000000", "Bob Office"), names(all))
        assertEquals(listOf("100202"), names(missed))

        // "bob" matches the contact's name, so All keeps that entry and Missed is left empty; the
        // query is then cleared so the positions below refer to the full list.
        main.find<SearchView>(activity.window.decorView).setQuery("bob", false)
        main.idle()
        assertEquals(listOf("Bob Office"), names(all))
        assertEquals(listOf<String>(), names(missed))
        main.find<SearchView>(activity.window.decorView).setQuery("", false)

        // Position 2 is the contact's entry; tapping it opens CalleeFragment for the synced
        // contact that has that number.
        all.listView.performItemClick(null, 2, 0)
        main.idle()
        val card = main.shown(activity) as CalleeFragment
        assertEquals(ContactsRealm.instance.getContactByNumber("+15550100203")!!.contactId, card.contactId)
        activity.onBackPressed()
        main.idle()

        // The row's right button starts an audio call to that row's number, not a video call.
        main.row(all.listView, 1).let { (it as RecentCallCell).rightButton.performClick() }
        assertEquals("+442070000000" to false, main.startedCall(activity))

        // The long-click listener is called directly with a null view; the dialog it opens offers
        // Copy and Delete.
        all.listView.onItemLongClickListener.onItemLongClick(all.listView, null, 1, 0)
        main.clickInDialog("Copy")
        assertEquals("+442070000000", (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        all.listView.onItemLongClickListener.onItemLongClick(all.listView, null, 1, 0)
        main.clickInDialog("Delete")
        assertEquals(listOf("100202", "Bob Office"), names(all))

        // Leaving for the chats tab marks the missed call as seen, and the entry deleted above
        // stays deleted in Realm.
        activity.findViewById<View>(MainView.CHATS_ID)!!.performClick()
        main.idle()
        assertEquals(RecentCall.TYPE_MISSED_SEEN, RecentCallsEntryRealm.getInstance().getRecentCallEntries(null, RecentCallsEntryRealm.FilterMode.MISSED).single().getLastCallType())
        assertEquals(listOf("100202", "Bob Office"), RecentCallsEntryRealm.getInstance().getRecentCallEntries(null, RecentCallsEntryRealm.FilterMode.ALL).map { it.getDisplayName() })

        activity.findViewById<View>(MainView.CALLS_ID)!!.performClick()
        main.idle()
        val calls = main.shown(activity) as CallsFragment
        (calls.view as CallsView).onEditClickListener!!()
        main.click(calls.requireView(), "Select all")
        main.click(calls.requireView(), "Delete")
        main.clickInDialog("OK")
        assertEquals(0, RecentCallsEntryRealm.getInstance().getRecentCallEntries(null, RecentCallsEntryRealm.FilterMode.ALL).size)

        // A missed call the server pushes with Bob's number written without its plus.
        Robolectric.buildService(CallsService::class.java).create()
        // The pushed number has no plus and the caller name in the push differs from the
        // contact's, yet the notification text must show the contact's name, so the number is
        // matched to the phone book.
        Robolectric.buildService(FirebasePushService::class.java).create().get().onMessageReceived(RemoteMessage.Builder("x@fcm.googleapis.com")
            .setData(mapOf("event" to "missed", "caller_id_number" to "15550100203", "caller_id_name" to "Robert")).build())
        main.idle()
        assertEquals("Bob Office", shadowOf(activity.getSystemService(NotificationManager::class.java)).getNotification(125).extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    private fun dialer(activity: MainActivity): NewContactView {
        // The floating button opens NewContactFragment, whose view holds the dialer and the
        // matching contacts.
        activity.fabCallNewContact.performClick()
        main.idle()
        return (main.shown(activity) as NewContactFragment).requireView() as NewContactView
    }

    /**
     * Each character taps the dialer button whose upper text equals it; first() throws if no key
     * has that character.
     */
    private fun dial(view: NewContactView, digits: String) = digits.forEach { d ->
        main.findAll(view.dialer).filterIsInstance<DialerButton>().first { it.upperText.text == d.toString() }.button.performClick()
    }

    @Test
    fun dialerShowsTheRateMatchesAPastedNumberAddsItAsAContactAndCalls() {
        val activity = start()
        val view = dialer(activity)
        // Advancing the clock a second lets delayed work from typing run; the rate for the typed
        // prefix then appears in the toolbar.
        dial(view, "4420")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitFor { (view.toolbar.viewsMap["123"] as TextView).text == "United Kingdom (London) - 0.015 USD/min" }

        (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("", "+1 (555) 010-0203"))
        // Tapping the input offers Paste; the pasted number loses its spaces, brackets and dash
        // but keeps the plus, and the list then shows the contact with that number.
        view.dialer.inputText.performClick()
        main.clickInDialog("Paste")
        assertEquals("+15550100203", view.dialer.currentText)
        assertEquals(listOf("Bob Office"), (0 until view.listView.adapter.count).map { (view.listView.adapter.getItem(it) as ContactsBookItem).displayName })

        // Add contact starts an insert intent with the dialed number; a long press on the call
        // button offers video, which starts a video call.
        view.addContactClickListener!!()
        assertEquals("+15550100203", shadowOf(activity).nextStartedActivity.getStringExtra(ContactsContract.Intents.Insert.PHONE))
        view.dialer.callButton.performClick()
        assertEquals("+15550100203" to false, main.startedCall(activity))
        view.dialer.callButton.performLongClick()
        main.clickInDialog("Video on")
        assertEquals("+15550100203" to true, main.startedCall(activity))
    }

    @Test
    fun dialerMatchesContactsByTheirNumberOrTheKeysOfTheirName() {
        // Two contacts and no calls: one with a Latin name and one with a Cyrillic name.
        val view = dialer(main.start(mapOf("Bob Office" to listOf("+1 555 010 0203"), "Иван" to listOf("+44 20 7000 0001")), listOf()))
        fun matches(digits: String): List<String?> {
            dial(view, digits)
            val adapter = view.listView.adapter
            // A long press on backspace clears the input, so every check starts from an empty
            // number.
            return (0 until adapter.count).map { (adapter.getItem(it) as ContactsBookItem).displayName }.also { view.dialer.backspaceButton.performLongClick() }
        }
        // Letters match by phone keys: b-o-b-o is 2-6-2-6, a prefix of the name with its space
        // removed. The Cyrillic name matches its own keys, "0203" matches the end of a number, and
        // "999" matches nothing.
        assertEquals(listOf("Bob Office"), matches("2626"))
        assertEquals(listOf("Иван"), matches("4225"))
        assertEquals(listOf("Bob Office"), matches("0203"))
        assertEquals(listOf<String>(), matches("999"))
    }

    @Test
    fun contactCardOfAnAppUsersNumberShowsItsRateAndHistoryAndCallsTextsOrAddsIt() {
        // Position 0 is the newest entry, 100202, which is not in the phone book.
        val activity = start()
        // The chat connection needs an endpoint id and a device token; the test waits until the
        // connection is authorized.
        UserStore.instance.apply { endpointId = "7"; firebaseDeviceToken = "t" }
        ChatManager.connect()
        waitFor { ChatManager.connectionState == ChatManager.State.AUTHORIZED }
        pages(activity).single { it is AllCallsPage }.listView.performItemClick(null, 0, 0)
        main.idle()
        val view = (main.shown(activity) as CalleeFragment).mainView
        // The card loads its rate and the message button asynchronously, so both are polled; its
        // history lists the one call from that number.
        waitFor { main.findAll(main.row(view.numbersListView, 0)).any { it is TextView && it.text == "0 USD/min" } }
        waitFor { view.calleeButtons.messageButton.text.text == "Message" }
        assertEquals(1, view.listView.adapter.count)

        view.calleeButtons.callButton.button.performClick()
        // peek reads the start without taking it off the queue, so startedCall below still checks
        // that same start.
        assertEquals("100202", shadowOf(activity).peekNextStartedActivity().getStringExtra(InCallActivity.DISPLAY_NUMBER_KEY))
        assertEquals("100202" to false, main.startedCall(activity))
        view.calleeButtons.videoButton.button.performClick()
        assertEquals("100202" to true, main.startedCall(activity))
        view.calleeButtons.smsButton.button.performClick()
        assertEquals(OneChatActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Add contact is shown because the number is not in the book. Its intent is wrapped in a
        // chooser and carries the number with the "CallsApp" label, the same label start() stores
        // for "CallsApp:" numbers.
        assertEquals(View.VISIBLE, view.addContactBtn.visibility)
        view.addContactClickListener!!()
        val insert = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("100202" to "CallsApp", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE) to insert.getStringExtra(ContactsContract.Intents.Insert.PHONE_TYPE))

        activity.onBackPressed()
        main.idle()
        // Position 2 is the contact with two numbers; the last TextView in each number row is that
        // number's rate.
        pages(activity).single { it is AllCallsPage }.listView.performItemClick(null, 2, 0)
        main.idle()
        val card = (main.shown(activity) as CalleeFragment).mainView
        waitFor { (0..1).map { main.findAll(main.row(card.numbersListView, it)).filterIsInstance<TextView>().last().text } == listOf("0.012 USD/min", "0.015 USD/min") }
        card.calleeButtons.callButton.button.performClick()
        // With two numbers, Call first shows a list to choose from; item 1 is the second number,
        // saved as "+44 20 7000 0009" and dialed without spaces.
        main.find<ListView>(ShadowDialog.getLatestDialog().window!!.decorView).performItemClick(null, 1, 0)
        assertEquals("+442070000009" to false, main.startedCall(activity))
    }
}
