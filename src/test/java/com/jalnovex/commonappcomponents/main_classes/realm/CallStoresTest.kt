package com.jalnovex.commonappcomponents.main_classes.realm

import android.os.Looper
import com.jalnovex.commonappcomponents.main_classes.model.CallModel
import com.jalnovex.commonappcomponents.main_classes.model.DownloadEntry
import com.jalnovex.commonappcomponents.main_classes.model.RecentCall
import com.jalnovex.commonappcomponents.main_classes.model.SyncedContact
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
            listOf(RecentCall::class.java, SyncedContact::class.java, DownloadEntry::class.java).forEach { realm.where(it).findAll().deleteAllFromRealm() }
        }
    }

    private fun runAsyncWrites() = shadowOf(Looper.getMainLooper()).idle()

    private fun call(number: String, start: Long) = CallModel(1, number, number, "uuid", -1).apply {
        startTime = start
        startSpeakTime = start + 1_000
        endTime = start + 61_000
        type = RecentCall.TYPE_INCOMING
    }

    @Test
    fun aWrittenCallIsFoundByItsNumberAndOnesOlderThanAMonthArePruned() {
        val now = System.currentTimeMillis()
        RecentCallsWriter().saveRecentCall(call("+100", now - 40L * 24 * 3600 * 1000))
        RecentCallsWriter().saveRecentCall(call("+200", now))
        runAsyncWrites()

        val calls = RecentCallsRealm.getInstance().getRecentCallsForNumbers(arrayOf("+100", "+200"))
        assertEquals(listOf("+200"), calls.map { it.getPhoneNumber() })
        assertEquals(60_000L, calls[0]!!.getDuration())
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

        assertEquals(listOf("2"), SyncedContactsRealm.getInstance().syncedContacts.map { it.getContact() })
        assertEquals(2, callbacks)
    }

    @Test
    fun onlyEntriesOlderThanTheLatestCountAreOffered() {
        for (url in listOf("a", "b", "c")) {
            DownloadEntryRealm.addEntry(url)
            Thread.sleep(2)
        }
        assertEquals(listOf("a"), DownloadEntryRealm.getEntriesOlderThanLatest(2).map { it.url })
        DownloadEntryRealm.removeEntryWithUrl("c")
        assertEquals(0, DownloadEntryRealm.getEntriesOlderThanLatest(3).size)
    }
}
