/*
 * Robolectric tests that drive the chats screen through a ChatRun, made fresh before each test and
 * stopped after it. Each test sets up groups or messages and opens the first page of the chats
 * screen. It then polls with waitFor on what bob recorded as pushed, on the MessagesRealm and
 * UsersRealm stores and on the list's rows, and finally asserts on those rows.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.fragments

import android.widget.ListView
import com.jalnovex.commonappcomponents.main_classes.model.chats.Invite
import com.jalnovex.commonappcomponents.main_classes.model.chats.MessageType
import com.jalnovex.commonappcomponents.main_classes.model.chats.Source
import com.jalnovex.commonappcomponents.main_classes.realm.MessagesRealm
import com.jalnovex.commonappcomponents.main_classes.realm.UsersRealm
import com.jalnovex.commonappcomponents.main_classes.ui.activities.ChatRun
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.chats.ChatsView
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.ixrobex.alexangan.zvonilka.waitFor

@RunWith(RobolectricTestRunner::class)
class ChatsFragmentTest {
    private lateinit var run: ChatRun

    @Before
    fun start() {
        run = ChatRun()
    }

    @After
    fun stop() = run.stop()

    /**
     * Reads every adapter item in position order; the items are nullable, so callers unwrap them
     * before use.
     */
    private fun rows(list: ListView) = (0 until list.adapter.count).map { list.adapter.getItem(it) }

    @Test
    fun theLoginPushFillsTheStoresAndResendsWhatWasQueuedOffline() {
        val sourceId = run.group("team", 2)
        // Queued before the page opens, under request id req-q and the id the group call returned,
        // so the waits below can find its send by content and its stored copy by that request id.
        MessagesRealm.instance.insertNewOfflineMessage("queued", arrayOf(), MessageType.simple, "req-q", sourceId, run.aliceId)
        val list = run.page(run.chats, 0).listView
        waitFor { run.bob.pushed("message", "send").any { it.getJSONObject("params").getString("content") == "queued" } }
        // Holds only when exactly one sent message carries req-q and that message's id is above
        // zero.
        waitFor { MessagesRealm.instance.getSentMessagesWithRequestId("req-q").map { it.id > 0 } == listOf(true) }
        // The assertion below calls addUser(100202) again and compares the result with the first
        // user's id, so the test relies on that call giving the same id each time.
        waitFor { UsersRealm.instance.getUserById(run.servers.chat.addUser(100202))?.username == "Bob" }
        // single() fails unless exactly one row is listed, and the cast fails unless that row is a
        // Source.
        val team = rows(list).single() as Source
        assertEquals("team", team.name)
        assertEquals(run.servers.chat.addUser(100202), team.firstUser?.id)
    }

    @Test
    fun selectedInvitesAreDeniedAndSelectedChatsLeftInOneBatch() {
        run.group("club", 1)
        run.group("party", accept = false)
        val chats = run.chats
        val list = run.page(chats, 0).listView
        waitFor { rows(list).size == 2 }
        // Exactly two rows are expected, an Invite followed by a Source; the party group was made
        // with accept = false.
        assertEquals(listOf(Invite::class.java, Source::class.java), rows(list).map { it!!.javaClass })
        val view = chats.view as ChatsView
        // Edit mode is entered by invoking the view's listener directly. Select all then delete
        // covers both rows, and tapping OK confirms the deletion.
        view.onEditClickListener!!()
        view.deleteSelectAllView.selectAllButton.performClick()
        view.deleteSelectAllView.deleteButton.performClick()
        ChatRun.tap("OK")
        waitFor { run.bob.pushed("invite", "remove").size == 1 }
        // optString, unlike getString, does not throw for sends that carry no notificationType.
        waitFor { run.bob.pushed("message", "send").any { it.getJSONObject("params").optString("notificationType") == "member.leave" } }
        waitFor { rows(list).isEmpty() }
    }
}
