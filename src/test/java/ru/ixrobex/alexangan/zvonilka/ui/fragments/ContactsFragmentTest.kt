/*
 * Robolectric tests of the contacts screen, driven through LoggedInMain. Each test starts it with
 * phone book entries (a name mapped to its numbers) and recent calls (a number and a call type),
 * and it is stopped afterwards. open reaches the screen from the calls tab and returns its all and
 * registered pages; names and dot read those pages' adapters and cells. The tests cover server
 * registration with presence dots, the share invite, quick dial and the storing of nameless phone
 * book entries.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments

import android.content.ContentValues
import android.content.Intent
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.RawContacts
import android.view.View
import com.jalnovex.commonappcomponents.main_classes.calls.CallsService
import com.jalnovex.commonappcomponents.main_classes.events.SubscribeUnsubscribeEvent
import com.jalnovex.commonappcomponents.main_classes.model.ContactsBookItem
import com.jalnovex.commonappcomponents.main_classes.model.RecentCall
import com.jalnovex.commonappcomponents.main_classes.realm.ContactsRealm
import com.jalnovex.commonappcomponents.main_classes.realm.dispatcher.RealmDispatcher
import com.jalnovex.commonappcomponents.main_classes.ui.activities.MainActivity
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.CallsFragment
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.LoggedInMain
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.base.BaseContactsPage
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.page_fragments.AllContactsPage
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.page_fragments.RegisteredContactsPage
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.ContactCell
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.calls.CallsView
import com.jalnovex.commonappcomponents.main_classes.utils.ContactUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.ixrobex.alexangan.zvonilka.waitFor

@RunWith(RobolectricTestRunner::class)
class ContactsFragmentTest {
    private val main = LoggedInMain()

    @After
    fun stop() = main.stop()

    /** The contacts screen opened from the calls tab: its all and registered pages. */
    private fun open(activity: MainActivity): Pair<BaseContactsPage, BaseContactsPage> {
        ((main.shown(activity) as CallsFragment).view as CallsView).onContactsClickListener!!()
        // Idling lets the fragment transaction started by the click run, so the contacts fragment
        // and its child pages exist when they are read below.
        main.idle()
        val pages = (main.shown(activity) as ContactsFragment).childFragmentManager.fragments.filterIsInstance<BaseContactsPage>()
        // single fails unless exactly one page of each kind is present.
        return pages.single { it is AllContactsPage } to pages.single { it is RegisteredContactsPage }
    }

    private fun names(page: BaseContactsPage) = (0 until page.adapter!!.count).map { (page.adapter!!.getItem(it) as ContactsBookItem).displayName }

    /**
     * Gives the visibility of the online dot in the cell that main.row returns for that position.
     */
    private fun dot(page: BaseContactsPage, position: Int) = (main.row(page.listView, position) as ContactCell).avatarHolder.onlineStatusView.visibility

    @Test
    fun contactsListTheServersRegisteredOnesWithOnlineDotsInviteAndQuickDial() {
        // Bob's app number is his first row.
        val activity = main.start(mapOf("Bob Office" to listOf("+1 555 010 0203", "+44 20 7000 0008"), "Alice work" to listOf("+1 555 010 0201"), "Dan" to listOf("+44 20 7000 0002")), listOf())
        val (all, registered) = open(activity)
        // The page sorts by name, not insertion order: Alice work comes before Bob Office even
        // though Bob was given first.
        assertEquals(listOf("Alice work", "Bob Office", "Dan"), names(all))
        // Nothing is registered before the server sync runs.
        assertEquals(0, registered.adapter!!.count)
        registered.shareButton.performClick()
        // The share button starts a chooser, and the share intent itself is the chooser's
        // EXTRA_INTENT extra. Its text must contain 100201.
        val invite = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT)!!.contains("100201"))

        ContactUtils.instance.syncWithServer()
        // Only two of the three contacts become registered; Dan is left out.
        waitFor { registered.adapter!!.count == 2 }
        assertEquals(listOf("Alice work", "Bob Office"), names(registered))
        assertEquals(View.GONE, dot(registered, 0))

        // Records each presence event as the text after the last dot of its message, a space, then
        // its number. For example, a message ending in .SUBSCRIBE_TO_NUMBER for number 100201
        // becomes SUBSCRIBE_TO_NUMBER 100201.
        val presence = object { val asked = mutableListOf<String>()
            @Subscribe fun on(event: SubscribeUnsubscribeEvent) { asked += event.message.substringAfterLast('.') + " " + event.number } }
        EventBus.getDefault().register(presence)
        val service = Robolectric.buildService(CallsService::class.java).create().get()
        CallsService.start(main.app, CallsService.StartServiceCommand.REGISTER)
        // CallsService.start only records the intent. generateSequence drains the recorded
        // services until it gets null, and last() passes the newest to the service built above;
        // last() throws if no service was started.
        service.onStartCommand(generateSequence { shadowOf(main.app).nextStartedService }.last(), 0, 1)
        waitFor { dot(registered, 0) == View.VISIBLE }
        // The second registered row keeps its dot hidden while the first row shows one.
        assertEquals(View.GONE, dot(registered, 1))
        assertEquals("SUBSCRIBE_TO_NUMBER 100201", presence.asked.last { it.endsWith("100201") })
        EventBus.getDefault().unregister(presence)

        // Quick dial on the second registered row must start a call to 100203, with false as the
        // pair's second value.
        main.row(registered.listView, 1).let { (it as ContactCell).rightButton.performClick() }
        assertEquals("100203" to false, main.startedCall(activity))
    }

    @Test
    fun phoneBookNumbersWithoutANameAreEachStoredUnderTheirNumber() {
        main.start(mapOf("Dan" to listOf("+44 20 7000 0002")), listOf())
        val resolver = main.app.contentResolver
        for (number in listOf("+44 20 7000 0003", "+44 20 7000 0004")) {
            // Inserting an empty raw contact returns a URI ending in its new id, and the name and
            // phone rows below attach to that id.
            val raw = resolver.insert(RawContacts.CONTENT_URI, ContentValues())!!.lastPathSegment!!.toLong()
            // A name row with a null display name is the case under test.
            resolver.insert(Data.CONTENT_URI, ContentValues().apply { put(Data.RAW_CONTACT_ID, raw); put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE); putNull(StructuredName.DISPLAY_NAME) })
            resolver.insert(Data.CONTENT_URI, ContentValues().apply { put(Data.RAW_CONTACT_ID, raw); put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE); put(Phone.NUMBER, number); put(Phone.TYPE, Phone.TYPE_MOBILE) })
        }
        var synced = false
        ContactsRealm.instance.syncContactsWithPhonebook(main.app, object : ContactsRealm.OnContactsSyncedListener {
            override fun onContactsSynced() { synced = true }
        })
        // waitFor idles the main looper while the sync completes and sets the flag.
        waitFor { synced }
        val stored = RealmDispatcher.getRealmInstance().where(ContactsBookItem::class.java).findAll().map { it.displayName }
        // The stored names are sorted before comparing. + sorts ahead of letters, so the two
        // numbers come before Dan; each nameless entry is stored with its number as its display
        // name.
        assertEquals(listOf("+44 20 7000 0003", "+44 20 7000 0004", "Dan"), stored.sortedBy { it })
    }

    @Test
    fun quickDialCallsTheAppNumberElseTheLastCalledOneElseTheFirst() {
        // Ann has an app number. Cid has two numbers, and the recent calls are 0003 outgoing, 0004
        // outgoing and 0003 missed. Eve has no recent call.
        val activity = main.start(mapOf("Ann" to listOf("+44 20 7000 0001", "CallsApp:100202"), "Cid" to listOf("+44 20 7000 0003", "+44 20 7000 0004"),
            "Eve" to listOf("+44 20 7000 0005", "+44 20 7000 0006")),
            listOf("+442070000003" to RecentCall.TYPE_OUTGOING, "+442070000004" to RecentCall.TYPE_OUTGOING, "+442070000003" to RecentCall.TYPE_MISSED))
        val all = open(activity).first
        val called = (0 until 3).map { (main.row(all.listView, it) as ContactCell).rightButton.performClick(); main.startedCall(activity).first }
        // The rows run Ann, Cid, Eve. They give the app number 100202, then Cid's 0003, the number
        // in the last recent entry, then Eve's first number, each without spaces.
        assertEquals(listOf("100202", "+442070000003", "+442070000005"), called)
    }
}
