/*
 * Robolectric tests of the one-chat screen, run against local chat servers. ChatRun gives each
 * test a wiped Realm store, Bob as a raw websocket client and, when first asked, Alice's main
 * screen on its chats tab. A test builds a group through Bob, opens the chat by tapping its row,
 * then drives the screen and waits on Bob's pushes or the stored records for the effect. Peer.call
 * waits for the reply carrying its own request id, so server state is settled before the app is
 * checked. ChatRun is made in @Before and must be stopped in @After, which closes the screens it
 * opened before stopping Bob and the servers.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import android.app.Activity
import android.content.ClipboardManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.test.platform.app.InstrumentationRegistry
import com.jalnovex.commonappcomponents.main_classes.chat.ChatManager
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.model.RecentCall
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.model.chats.Invite
import com.jalnovex.commonappcomponents.main_classes.model.chats.Message
import com.jalnovex.commonappcomponents.main_classes.model.chats.MessageType
import com.jalnovex.commonappcomponents.main_classes.model.chats.Resource
import com.jalnovex.commonappcomponents.main_classes.model.chats.Source
import com.jalnovex.commonappcomponents.main_classes.model.chats.SourceMember
import com.jalnovex.commonappcomponents.main_classes.model.chats.User
import com.jalnovex.commonappcomponents.main_classes.realm.MessagesRealm
import com.jalnovex.commonappcomponents.main_classes.realm.SourcesRealm
import com.jalnovex.commonappcomponents.main_classes.realm.UsersRealm
import com.jalnovex.commonappcomponents.main_classes.realm.dispatcher.RealmDispatcher
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.ChatsFragment
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.base.BasePageListFragment
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.BaseChatCellProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.OutgoingCellProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.TextCellProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.main.MainView
import com.jalnovex.commonappcomponents.main_classes.utils.SourcesDraftsManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.squareup.picasso.PicassoProvider
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.ixrobex.alexangan.zvonilka.LocalServers
import ru.ixrobex.alexangan.zvonilka.waitFor
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * Alice (seed extension 201, SIP login 100201) logged in on MainActivity against the local replacements, with Bob
 * (100202) as a plain chat client: the set-up the chat screens' tests share.
 */
internal class ChatRun {
    val servers = LocalServers()
    /**
     * Alice is registered on the chat server before any socket logs in as her, so invites and
     * checks can use her id from the start.
     */
    val aliceId = servers.chat.addUser(100201)
    lateinit var bob: Peer

    init {
        // If Bob cannot connect, the constructor never returns and no caller could reach stop(),
        // so the servers are stopped here before the error is rethrown.
        try { bob = Peer(100202, 8) } catch (e: Throwable) { servers.stop(); throw e }
        // Every model kind is deleted from the shared Realm, so rows left by an earlier test
        // cannot show up in lists, counts or unread states.
        RealmDispatcher.getRealmInstance().executeTransaction { realm ->
            listOf(Message::class.java, Source::class.java, SourceMember::class.java, Resource::class.java, User::class.java, Invite::class.java, RecentCall::class.java)
                .forEach { realm.where(it).findAll().deleteAllFromRealm() }
        }
        // Stored drafts are cleared too, so a draft from an earlier test cannot appear in a
        // freshly opened chat.
        SourcesDraftsManager.clear()
        // Android creates the manifest's providers at start; Picasso's hands it the context.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    /**
     * A client logged in through the server's socket URL format, filled with a base64 JSON login.
     * The endpoint number keeps connections of one login apart: Bob uses 8, Alice's app 7, and her
     * short-lived acceptor 99.
     */
    inner class Peer(login: Long, endpoint: Int) : WebSocketClient(URI(String.format(servers.chat.socketUrlFormat,
        Base64.getEncoder().encodeToString("""{"extensionID":1,"endpointID":$endpoint,"login":$login,"deviceToken":"p"}""".toByteArray())))) {
        /** Every action received, with its event name under "event". */
        val received = CopyOnWriteArrayList<JSONObject>()
        /**
         * Properties initialise in declaration order: received, then this block, then id. Waiting
         * here for the first push is what lets id read the connection event. An assert fails if
         * the socket is not open within 5 seconds.
         */
        init { assertTrue(connectBlocking(5, TimeUnit.SECONDS)); waitFor { received.isNotEmpty() } }
        /** This user's id on the chat server, from the login push. */
        val id = received.first { it.getString("event") == "connection" }.getJSONObject("params").getJSONObject("user").getLong("id")
        /**
         * Only onMessage records anything. The other callbacks are left empty.
         */
        override fun onOpen(handshake: ServerHandshake?) {}
        override fun onClose(code: Int, reason: String?, remote: Boolean) {}
        override fun onError(ex: Exception?) {}
        /**
         * Each frame is an array of events, each with a data array, and every data item is stored
         * on its own with its event name added. For example, [{"event":"message","data":[a,b]}]
         * adds a and b, each tagged "message".
         */
        override fun onMessage(message: String) {
            val events = JSONArray(message)
            for (i in 0 until events.length()) {
                val data = events.getJSONObject(i).getJSONArray("data")
                for (j in 0 until data.length()) received.add(data.getJSONObject(j).put("event", events.getJSONObject(i).getString("event")))
            }
        }
        /**
         * Each request carries a fresh UUID as requestID, and the reply is matched by the
         * requestID echoed in its requestParams, so unrelated pushes arriving in between are
         * ignored. The reply's params come back as whatever JSON value the server sent, and
         * callers cast it.
         */
        fun call(event: String, action: String, params: String): Any {
            val id = UUID.randomUUID().toString()
            send("""[{"event":"$event","data":[{"action":"$action","requestID":"$id","params":$params}]}]""")
            waitFor { received.any { it.optJSONObject("requestParams")?.optString("requestID") == id } }
            return received.first { it.optJSONObject("requestParams")?.optString("requestID") == id }.get("params")
        }
        /**
         * Every push received so far for this event and action, oldest first. Nothing is waited
         * for, so callers poll it inside waitFor.
         */
        fun pushed(event: String, action: String) = received.filter { it.getString("event") == event && it.getString("action") == action }
        /** The params of the last [event]/[action] received that match [where], waited for. */
        fun got(event: String, action: String, where: (JSONObject) -> Boolean = { true }): JSONObject {
            // Each poll re-reads all pushes, and lastOrNull picks the newest params that match.
            var found: JSONObject? = null
            waitFor { found = pushed(event, action).map { it.getJSONObject("params") }.lastOrNull(where); found != null }
            return found!!
        }
        /** Uploads a file to the attachments route with this user's resource token, as the app does; the resource's id. */
        fun upload(name: String, bytes: ByteArray): Long {
            // The resource token comes from the same connection push that gave id.
            val token = received.first { it.getString("event") == "connection" }.getJSONObject("params").getJSONObject("user").getString("token")
            // The multipart body is written by hand with the fixed boundary b0: a token field,
            // then the file part. The upload's id is the first entry of the response's files
            // array.
            val http = URL("${servers.chat.domain}/attachments/upload").openConnection() as HttpURLConnection
            http.doOutput = true
            http.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0")
            http.outputStream.use {
                it.write("--b0\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n$token\r\n--b0\r\nContent-Disposition: form-data; name=\"attachments\"; filename=\"$name\"\r\n\r\n".toByteArray())
                it.write(bytes)
                it.write("\r\n--b0--\r\n".toByteArray())
            }
            return JSONObject(http.inputStream.reader().readText()).getJSONArray("files").getLong(0)
        }
        /**
         * The text is put into the JSON as it is, so it must hold no quote or backslash.
         */
        fun say(sourceId: Long, text: String) = call("message", "send", """{"sourceID":$sourceId,"type":"simple","content":"$text"}""")
    }

    /** Bob's group [name] with an invite to Alice; she accepts it unless [accept] is false. Bob then says m1..m[messages]. */
    fun group(name: String, messages: Int = 0, accept: Boolean = true): Long {
        // The create reply is the new source object, and the group is identified by its id.
        val sourceId = (bob.call("source", "create", """{"name":"$name","description":"","sourceType":"group"}""") as JSONObject).getLong("id")
        val invite = bob.call("invite", "send", """{"sourceID":$sourceId,"userID":$aliceId}""") as JSONObject
        // Alice accepts through a separate socket with her own login on endpoint 99, closed at
        // once, so the app's connection is left alone.
        if (accept) Peer(100201, 99).apply { call("invite", "accept", """{"inviteID":${invite.getLong("id")}}"""); closeBlocking() }
        // The messages are said in order, and each call waits for its reply before the next one is
        // sent.
        for (i in 1..messages) bob.say(sourceId, "m$i")
        return sourceId
    }

    /** Alice logged in, MainActivity on its chats tab. */
    val chats: ChatsFragment by lazy {
        // As a lazy value, this logs Alice in and builds the main screen only on first use. Later
        // reads, including after a chat is opened, get the same fragment.
        connect()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { shown.add(it) }.get()
        // Selecting the bottom navigation item switches tabs. idle() then runs the resulting
        // fragment work before the fragment is looked up.
        find(main.window.decorView) { it is BottomNavigationView }!!.let { (it as BottomNavigationView).selectedItemId = MainView.CHATS_ID }
        idle()
        main.supportFragmentManager.fragments.filterIsInstance<ChatsFragment>().single()
    }

    /**
     * The page is found by matching its title to the pager adapter's title for [index], not by its
     * place in the fragment list.
     */
    fun page(chats: ChatsFragment, index: Int) = chats.childFragmentManager.fragments.filterIsInstance<BasePageListFragment>()
        .first { it.pageTitle == chats.viewPager.adapter!!.getPageTitle(index) }

    /** Taps the chat's row on the chats tab and opens the screen that tap starts. */
    fun openChat(sourceId: Long): OneChatActivity {
        // The list fills asynchronously, so the row is waited for by item id before its position
        // is looked up and clicked.
        val list = page(chats, 0).listView
        waitFor { (0 until list.adapter.count).any { list.adapter.getItemId(it) == sourceId } }
        val row = (0 until list.adapter.count).first { list.adapter.getItemId(it) == sourceId }
        list.performItemClick(list.adapter.getView(row, null, list), row, sourceId)
        val app = RuntimeEnvironment.getApplication()
        // Robolectric only records the intent the tap started, so the chat screen is built from
        // that intent. It is kept in chatScreen for lifecycle tests and in shown for stop().
        chatScreen = Robolectric.buildActivity(OneChatActivity::class.java, shadowOf(app).nextStartedActivity).setup().also { shown.add(it) }
        idle()
        return chatScreen!!.get()
    }

    /**
     * The screen from the latest openChat. It is null until a chat is opened and replaced by each
     * later call.
     */
    var chatScreen: ActivityController<OneChatActivity>? = null

    /** The screens shown, closed at the end so that no later test's theme change recreates them. */
    private val shown = ArrayList<ActivityController<out Activity>>()

    /**
     * Screens are closed first. The finally block still closes Bob's socket and stops the servers
     * if a close throws.
     */
    fun stop() {
        try {
            shown.forEach { it.close() }
        } finally {
            bob.close()
            servers.stop()
        }
    }

    companion object {
        /**
         * Runs the main looper's tasks that are due now, without moving the clock.
         */
        fun idle() = shadowOf(Looper.getMainLooper()).idle()

        /** Alice's SIP login and endpoint stored as the login flow leaves them, and the chat connected. */
        fun connect() {
            // Fills in the SIP login and endpoint 7 as the login flow would, before ChatManager
            // connects with them.
            UserStore.instance.apply { endpointId = "7"; sipUser = "100201"; extensionId = 201; sipPassword = "sip-alice-201"; firebaseDeviceToken = "t" }
            ChatManager.connect()
            // Blocks until the chat connection reports AUTHORIZED.
            waitFor { ChatManager.connectionState == ChatManager.State.AUTHORIZED }
        }

        /**
         * A depth-first search, root included, that returns the first view [wanted] accepts, or
         * null when none does.
         */
        fun find(view: View, wanted: (View) -> Boolean): View? = when {
            wanted(view) -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), wanted) }
            else -> null
        }

        /** The cell [chat]'s list draws at [position], its type asked first as the list does. */
        fun cell(chat: OneChatActivity, position: Int): View {
            // Passing a null convertView makes the adapter build a fresh cell on each call, so
            // repeated calls show the current state of the message.
            val adapter = chat.messagesAdapter!!
            adapter.getItemViewType(position)
            return adapter.getView(position, null, chat.listView)
        }

        /** The contrast ratio (1 to 21) of [text]'s colour on the nearest solid background under it: a bubble's, a list's or a screen's. */
        fun contrast(text: TextView): Double {
            // The walk starts at the parent, not the text itself. It reads a ColorDrawable's
            // colour or a GradientDrawable's default colour, and skips any that are not fully
            // opaque. If no opaque ancestor is found, first() throws.
            val under = generateSequence(text.parent as? View) { it.parent as? View }
                .mapNotNull { (it.background as? ColorDrawable)?.color ?: (it.background as? GradientDrawable)?.color?.defaultColor }
                .first { Color.alpha(it) == 0xFF }
            // ColorUtils.calculateContrast rejects a background that is not opaque, which is why
            // only alpha 0xFF colours are kept above.
            return ColorUtils.calculateContrast(text.currentTextColor, under)
        }

        /** Taps the view showing [text] in the newest dialog (menus, confirmations). */
        fun tap(text: String) {
            // The text must match exactly. If the newest dialog has no such view, the test fails
            // with the message below.
            val view = find(ShadowDialog.getLatestDialog().window!!.decorView) { it is TextView && it.text.toString() == text }
                ?: error("no \"$text\" in the dialog")
            (generateSequence(view) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() } ?: view).performClick()
            idle()
        }

        /** Runs the screen [activity] started for a result (a picker) and hands its answer back. */
        fun answer(activity: Activity) {
            // The picker is built from the recorded intent's component class and set up, where it
            // must set its result. Its result code and intent are then handed back as if it had
            // finished.
            val started = shadowOf(activity).nextStartedActivityForResult
            val screen = Robolectric.buildActivity(Class.forName(started.intent.component!!.className).asSubclass(Activity::class.java),
                started.intent).setup().get()
            shadowOf(activity).receiveResult(started.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
            idle()
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class OneChatActivityTest {
    private lateinit var run: ChatRun

    @Before
    fun start() {
        run = ChatRun()
    }

    @After
    fun stop() = run.stop()

    /** The chat's messages, less the notifications (Alice's joining). */
    private fun messages(sourceId: Long) = MessagesRealm.instance.getMessages(sourceId).filter { it.messageType != MessageType.notification }

    @Test
    fun openingAChatPagesItsHistoryMarksItReadAndFollowsTheMembersOnlineStatus() {
        // Bob says m1..m60 before the chat opens, so the history must be paged in.
        val sourceId = run.group("team", 60)
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true) // as a user's finger leaves it
        val chat = run.openChat(sourceId)
        assertEquals("team", chat.tvTitle.text.toString())
        waitFor { messages(sourceId).size == 60 }
        // Bob sees a readers count of 2 in this two-member group, which shows that Alice's opening
        // of the chat was reported as a read.
        waitFor { run.bob.pushed("message", "readersAmount").any { it.getJSONObject("params").getInt("readersAmount") == 2 } }
        waitFor { SourcesRealm.instance.getSourceById(sourceId)!!.lastUnreadCount == 0 }
        // A message that comes while the chat is open is read, and drawn upright below the one before.
        val m61 = (run.bob.say(sourceId, "m61") as JSONObject).getLong("id")
        waitFor { SourcesRealm.instance.getSourceById(sourceId)!!.member!!.lastReadMessageID == m61 }
        fun shown(text: String) = ChatRun.find(chat.listView) { it is TextView && it.text.toString() == text }!!
        fun y(view: View) = IntArray(2).also { view.getLocationOnScreen(it) }[1]
        val text = shown("m61")
        val ancestors = generateSequence(text) { it.parent as? View }
        // The rotations summing to a multiple of 360 means no net flip, as with a 180 on the list
        // undone by a 180 on each cell. A larger y means lower on the screen.
        assertTrue(ancestors.sumOf { it.rotation.toDouble() } % 360 == 0.0 && y(text) > y(shown("m60")))
        // Its time lies below the text, over none of it.
        val time = ancestors.filterIsInstance<BaseChatCellProtocol>().first().timeTextView
        // The time must start at or below the text's bottom less its bottom padding, so only
        // padding may overlap.
        assertTrue(y(text) + text.height - text.paddingBottom <= y(time))
        // Bob's id on the server, looked up through his login, so his stored user record can be
        // read.
        val bobId = run.servers.chat.addUser(100202)
        assertTrue(UsersRealm.instance.getUserById(bobId)!!.isOnline)
        run.bob.closeBlocking()
        // Closing Bob's socket must turn him offline in Alice's local store.
        waitFor { !UsersRealm.instance.getUserById(bobId)!!.isOnline }
    }

    @Test
    fun textEmojiAndAReplyAreSentAndReplacedByTheirEchoes() {
        val sourceId = run.group("team", 1)
        val chat = run.openChat(sourceId)
        val m1 = messages(sourceId).single()
        // The emoji is a surrogate pair, so the send must carry both halves intact.
        chat.etMessage.setText("hello \uD83D\uDE00")
        chat.btnSendMessage.performClick()
        // The field is cleared as soon as the send is tapped, before any echo arrives.
        assertEquals("", chat.etMessage.text.toString())
        waitFor { run.bob.pushed("message", "send").any { it.getJSONObject("params").getString("content") == "hello \uD83D\uDE00" } }
        // The list's long-click listener is called directly, with no view, at m1's position.
        // Tapping "comment" then makes the next send a reply to m1.
        chat.listView.onItemLongClickListener.onItemLongClick(chat.listView, null, chat.messagesAdapter!!.getMessagePosition(m1.id), m1.id)
        ChatRun.tap(chat.getString(com.jalnovex.commonappcomponents.R.string.comment))
        chat.etMessage.setText("re")
        chat.btnSendMessage.performClick()
        waitFor { run.bob.pushed("message", "send").any { it.getJSONObject("params").optJSONObject("reply")?.getLong("toID") == m1.id } }
        // Both of Alice's messages carrying positive ids is the test's sign that the server's
        // echoes have replaced the local copies.
        waitFor { messages(sourceId).filter { it.userID == run.aliceId }.map { it.id > 0 } == listOf(true, true) }
        // Bob reads Alice's reply: in a chat of two its cell shows the read tick.
        val reply = messages(sourceId).filter { it.userID == run.aliceId }.maxByOrNull { it.id }!!
        run.bob.call("message", "read", """{"sourceID":$sourceId,"messageID":${reply.id}}""")
        val adapter = chat.messagesAdapter!!
        // The cell is rebuilt on each poll, and its tick is compared by the resource it was
        // created from.
        waitFor {
            val tick = (ChatRun.cell(chat, adapter.getMessagePosition(reply.id)) as OutgoingCellProtocol).readStatusIconImageView.drawable
            shadowOf(tick).createdFromResId == Images.message_read_icon
        }
        // Both bubbles show their text plainly and their time as readable grey.
        for (id in listOf(m1.id, reply.id)) {
            val cell = ChatRun.cell(chat, adapter.getMessagePosition(id))
            // Message text needs a ratio of 4.5. The grey time needs only 2.
            assertTrue(ChatRun.contrast((cell as TextCellProtocol).messageTextView) >= 4.5 && ChatRun.contrast((cell as BaseChatCellProtocol).timeTextView) >= 2)
        }
        // The action bar's title stands out from the theme's primary colour it lies on.
        val title = ChatRun.find(chat.findViewById<View>(androidx.appcompat.R.id.action_bar)!!) { it is TextView } as TextView
        // With resolveRefs set to true, data holds the colour value itself, not a reference to it.
        val primary = TypedValue().also { chat.theme.resolveAttribute(androidx.appcompat.R.attr.colorPrimary, it, true) }.data
        assertTrue(ColorUtils.calculateContrast(title.currentTextColor, primary) >= 4.5)
    }

    @Test
    @Config(qualifiers = "night")
    fun inTheNightThemeTheBubblesTheChatsTabAndTheChatsTitleKeepTheirTextReadable() {
        val sourceId = run.group("team", 1)
        val chat = run.openChat(sourceId)
        chat.etMessage.setText("hi")
        chat.btnSendMessage.performClick()
        // Builds a cell for every position and keeps only the text cells.
        fun cells() = (0 until chat.messagesAdapter!!.count).map { ChatRun.cell(chat, it) }.filterIsInstance<TextCellProtocol>()
        waitFor { cells().map { it.messageTextView.text.toString() }.toSet() == setOf("m1", "hi") }
        cells().forEach { assertTrue(ChatRun.contrast(it.messageTextView) >= 4.5) }
        // The chat's row on the chats tab and the chat's title stand out from their screens, which turn dark as their texts turn light.
        val row = ChatRun.find(run.chats.requireView()) { it is TextView && it.text.toString() == "team" } as TextView
        assertTrue(ChatRun.contrast(row) >= 4.5 && ChatRun.contrast(chat.tvTitle) >= 4.5)
    }

    @Test
    fun aLongPressCopiesTheMessage() {
        val sourceId = run.group("team", 1)
        val chat = run.openChat(sourceId)
        val m1 = messages(sourceId).single()
        // As in the reply test, the listener is called directly to open the message menu for m1.
        chat.listView.onItemLongClickListener.onItemLongClick(chat.listView, null, chat.messagesAdapter!!.getMessagePosition(m1.id), m1.id)
        ChatRun.tap(chat.getString(com.jalnovex.commonappcomponents.R.string.copy))
        val clipboard = chat.getSystemService(ClipboardManager::class.java)
        assertEquals("m1", clipboard!!.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun searchNarrowsTheListToMatchingMessages() {
        val sourceId = run.group("team", 3)
        val chat = run.openChat(sourceId)
        waitFor { messages(sourceId).size == 3 }
        // The three-dots action is called without a view to open its menu, and "search" is tapped
        // there.
        chat.onThreeDotsClick(null)
        ChatRun.tap(chat.getString(com.jalnovex.commonappcomponents.R.string.search))
        // The query is set without being submitted. idle() lets the filter run before the adapter
        // is read.
        chat.mainView.innerHolder.toolbarView.searchBar.setQuery("m2", false)
        ChatRun.idle()
        assertEquals(listOf("m2"), (0 until chat.messagesAdapter!!.count).map { chat.messagesAdapter!!.getItem(it)!!.content })
    }

    @Test
    fun anUnsentTextIsKeptAsTheChatsDraft() {
        val sourceId = run.group("team", 1)
        val chat = run.openChat(sourceId)
        chat.etMessage.setText("half a thought")
        // The screen is taken through pause, stop and destroy without finishing, and the text must
        // survive as a draft. The second openChat builds a new screen from a new tap on the row.
        run.chatScreen!!.pause().stop().destroy()
        assertEquals("half a thought", run.openChat(sourceId).etMessage.text.toString())
    }
}
