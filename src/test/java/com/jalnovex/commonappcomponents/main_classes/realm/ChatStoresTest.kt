/*
 * Exercises the Realm-backed chat stores directly, with no server involved. Before each test the
 * Message, Source, SourceMember and Resource tables are emptied and the current chat user id is
 * set to 5. One test checks that an offline message with a negative local id gives way to its
 * server copy with the same request id. The other checks how a source derives its unread count and
 * last message text from the stored messages and its member's last-read id.
 */
package com.jalnovex.commonappcomponents.main_classes.realm

import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.model.chats.Message
import com.jalnovex.commonappcomponents.main_classes.model.chats.MessageType
import com.jalnovex.commonappcomponents.main_classes.model.chats.Resource
import com.jalnovex.commonappcomponents.main_classes.model.chats.Source
import com.jalnovex.commonappcomponents.main_classes.model.chats.SourceMember
import com.jalnovex.commonappcomponents.main_classes.realm.dispatcher.RealmDispatcher
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ChatStoresTest {

    @Before
    fun clear() {
        C.appContext = RuntimeEnvironment.getApplication()
        Realm.init(RuntimeEnvironment.getApplication())
        // User 5 is the current user, so messages with userID 5 count as the user's own and never
        // as unread.
        UserStore.instance.chatUserId = 5
        // Clears all four model tables in one transaction, so rows left by an earlier test cannot
        // change the counts asserted below.
        RealmDispatcher.getRealmInstance().executeTransaction { realm ->
            listOf(Message::class.java, Source::class.java, SourceMember::class.java, Resource::class.java)
                .forEach { realm.where(it).findAll().deleteAllFromRealm() }
        }
    }

    /**
     * Builds an unmanaged message in source 7 whose insertTime grows with its id (id 3 gets 1003),
     * so a higher id is also the later message.
     */
    private fun message(id: Long, userId: Long, text: String, requestId: String = "") = Message().apply {
        this.id = id; sourceID = 7; userID = userId; content = text; requestID = requestId; insertTime = 1000 + id
    }

    @Test
    fun anOfflineMessageIsReplacedByItsServerCopyWithTheSameRequestId() {
        // An offline message gets a negative local id and stays in pendingMessages until a server
        // copy arrives.
        val localId = MessagesRealm.instance.insertNewOfflineMessage("hi", arrayOf(), MessageType.simple, "req-1", 7, 5)
        assertTrue(localId < 0)
        assertEquals(1, MessagesRealm.instance.pendingMessages.size)

        // The server copy has id 100 and the same request id. Afterwards exactly one message
        // matches that request id, and nothing is left pending.
        MessagesRealm.instance.updateMessage(message(100, 5, "hi", "req-1"))

        assertEquals(listOf(100L), MessagesRealm.instance.getSentMessagesWithRequestId("req-1").map { it.id })
        assertEquals(0, MessagesRealm.instance.pendingMessages.size)
    }

    @Test
    fun aSourceCountsTheOthersMessagesAfterItsLastReadOne() {
        // Source 7 is a dialog whose member row 70 belongs to user 5, so that member's last-read
        // id drives the unread count.
        SourcesRealm.instance.updateSource(Source().apply {
            id = 7; type = "dialog"; member = SourceMember().apply { id = 70; userID = 5 }
        })
        // Two messages from user 9 and one from user 5. Only the others' messages count, so the
        // unread count is 2. The last message by insert time is the own one, id 3.
        MessagesRealm.instance.updateMessage(message(1, 9, "one"))
        MessagesRealm.instance.updateMessage(message(2, 9, "two"))
        MessagesRealm.instance.updateMessage(message(3, 5, "mine"))
        val source = SourcesRealm.instance.getSourceById(7)!!
        assertEquals(2, source.lastUnreadCount)
        assertEquals("mine", source.lastMessageContent)

        // Once message 1 is marked read, only message 2 from user 9 comes after it, so the recount
        // gives 1. The new value shows through the source object fetched earlier.
        SourceMembersRealm.getInstance().updateLastReadMessageId(70, 1)
        SourcesRealm.instance.updateSourceUnreadCount(source)
        assertEquals(1, source.lastUnreadCount)

        // After message 3 is deleted and the source is refreshed by id, its last message falls
        // back to message 2.
        MessagesRealm.instance.deleteMessageWithId(3)
        SourcesRealm.instance.updateSourceAfterMessagesDeletion(7)
        assertEquals("two", source.lastMessageContent)
    }
}
