/*
 * Writes recent calls, synced contacts and download entries into Realm and reads them back through
 * their store classes. Writes finish only when runAsyncWrites idles the main looper, so every
 * check comes after it. clear empties the four model classes before each test, which lets counts
 * and orders be exact.
 */
package com.jalnovex.commonappcomponents.main_classes.realm

import android.os.Looper
import com.jalnovex.commonappcomponents.main_classes.model.CallModel
import com.jalnovex.commonappcomponents.main_classes.model.DownloadEntry
import com.jalnovex.commonappcomponents.main_classes.model.RecentCall
import com.jalnovex.commonappcomponents.main_classes.model.RecentCallEntry
import com.jalnovex.commonappcomponents.main_classes.model.SyncedContact
import com.jalnovex.commonappcomponents.main_classes.realm.RecentCallsEntryRealm.FilterMode.ALL
import com.jalnovex.commonappcomponents.main_classes.realm.RecentCallsEntryRealm.FilterMode.MISSED
import com.jalnovex.commonappcomponents.main_classes.realm.dispatcher.RealmDispatcher
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CallStoresTest {

    @Before
    fun clear() {
        Realm.init(RuntimeEnvironment.getApplication())
        RealmDispatcher.getRealmInstance().executeTransaction { realm ->
            listOf(RecentCall::class.java, RecentCallEntry::class.java, SyncedContact::class.java, DownloadEntry::class.java).forEach { realm.where(it).findAll().deleteAllFromRealm() }
        }
    }

    private fun runAsyncWrites() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Builds a call that starts speaking one second after its start and ends 61 seconds after it;
     * 61_000 - 1_000 matches the 60_000 ms duration expected below.
     */
    private fun call(number: String, start: Long, callType: Int = RecentCall.TYPE_INCOMING) = CallModel(1, number, number, "uuid", -1).apply {
        startTime = start
        startSpeakTime = start + 1_000
        endTime = start + 61_000
        type = callType
    }

    @Test
    fun aWrittenCallIsFoundByItsNumberAndOnesOlderThanAMonthArePruned() {
        val now = System.currentTimeMillis()
        // The 40L keeps the product in Long, since 40 days is 3,456,000,000 ms, beyond Int's
        // range; a call that old is not returned below.
        RecentCallsWriter().saveRecentCall(call("+100", now - 40L * 24 * 3600 * 1000))
        RecentCallsWriter().saveRecentCall(call("+200", now))
        runAsyncWrites()

        val calls = RecentCallsRealm.getInstance().getRecentCallsForNumbers(arrayOf("+100", "+200"))
        assertEquals(listOf("+200"), calls.map { it.getPhoneNumber() })
        assertEquals(60_000L, calls[0]!!.getDuration())
    }

    @Test
    fun writtenCallsAreGroupedIntoEntriesFoundBySearchAndTheMissedFilter() {
        val now = System.currentTimeMillis()
        RecentCallsWriter().saveRecentCall(call("+300", now - 2_000, RecentCall.TYPE_INCOMING))
        RecentCallsWriter().saveRecentCall(call("+300", now - 1_000, RecentCall.TYPE_MISSED))
        RecentCallsWriter().saveRecentCall(call("+400", now, RecentCall.TYPE_OUTGOING))
        runAsyncWrites()
        val entries = RecentCallsEntryRealm.getInstance()
        // Groups the written calls into entries; this is also written asynchronously, so the
        // looper is idled again.
        entries.syncRecentCalls()
        runAsyncWrites()

        // Entries come newest first, and the two +300 calls share one entry.
        assertEquals(listOf("+400", "+300"), entries.getRecentCallEntries(null, ALL).map { it.getLastCalledNumber() })
        val found = entries.getRecentCallEntries("300", ALL).single()
        assertEquals(2, found.getRecentCallsStackNumber())
        // The latest +300 call is missed, and that entry alone passes the MISSED filter.
        assertEquals(listOf("+300"), entries.getRecentCallEntries(null, MISSED).map { it.getLastCalledNumber() })

        // Lets the clock move at least two milliseconds past the earlier writes before marking
        // missed calls seen.
        Thread.sleep(2)
        entries.allMissedToSeenStatus()
        runAsyncWrites()
        assertEquals(RecentCall.TYPE_MISSED_SEEN, entries.getRecentCallEntries(null, MISSED).single().getLastCallType())
    }

    @Test
    fun syncedContactsAreReplacedAsAWholeAndTheCallbackFollowsTheWrite() {
        fun contact(number: String) = SyncedContact().apply { setContact(number); setLogin("login$number") }
        var callbacks = 0
        SyncedContactsRealm.getInstance().updateSyncedContacts(arrayOf(contact("1"), contact("2"))) { callbacks++ }
        runAsyncWrites()
        Thread.sleep(2)
        SyncedContactsRealm.getInstance().updateSyncedContacts(arrayOf(contact("2"))) { callbacks++ }
        runAsyncWrites()

        // The second update replaces the whole set, so contact 1 is gone, and the callback of each
        // update ran once.
        assertEquals(listOf("2"), SyncedContactsRealm.getInstance().syncedContacts.map { it.getContact() })
        assertEquals(2, callbacks)
    }

    @Test
    fun onlyEntriesOlderThanTheLatestCountAreOffered() {
        // Entries are added two milliseconds apart, so each one is added at a different
        // millisecond.
        for (url in listOf("a", "b", "c")) {
            DownloadEntryRealm.addEntry(url)
            Thread.sleep(2)
        }
        // With three entries and the latest 2 kept, only the oldest, a, is offered; after removing
        // c, two remain, and neither is older than the latest 3.
        assertEquals(listOf("a"), DownloadEntryRealm.getEntriesOlderThanLatest(2).map { it.url })
        DownloadEntryRealm.removeEntryWithUrl("c")
        assertEquals(0, DownloadEntryRealm.getEntriesOlderThanLatest(3).size)
    }
}
