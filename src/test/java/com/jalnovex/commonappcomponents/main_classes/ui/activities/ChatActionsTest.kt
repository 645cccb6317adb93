/*
 * Drives chat features through the real activities, while ChatRun connects the app as the
 * logged-in user before each test and supplies a second client, the peer bob. Bob's calls and the
 * pushes he receives let each test check what reached the server. The helpers open activities with
 * Robolectric, follow the next started activity, tap views by their text, and set up groups,
 * invites and messages. Most tests act through the UI or the activity callbacks, then wait for the
 * matching event at bob and for the change in the Realm stores.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.chat.requests.invite.InviteUsersRequest
import com.jalnovex.commonappcomponents.main_classes.chat.requests.message.SendMessageRequest
import com.jalnovex.commonappcomponents.main_classes.chat.requests.source.CreateSourceRequest
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.model.chats.Message
import com.jalnovex.commonappcomponents.main_classes.model.chats.MessageType
import com.jalnovex.commonappcomponents.main_classes.model.chats.Source
import com.jalnovex.commonappcomponents.main_classes.model.chats.SourceType
import com.jalnovex.commonappcomponents.main_classes.realm.InvitesRealm
import com.jalnovex.commonappcomponents.main_classes.realm.MessagesRealm
import com.jalnovex.commonappcomponents.main_classes.realm.SourcesRealm
import com.jalnovex.commonappcomponents.main_classes.realm.UsersRealm
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.InviteToChatAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.InputTaskInfoDialogController
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.ChatsFragment
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarButton
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.ixrobex.alexangan.zvonilka.StartActivity
import ru.ixrobex.alexangan.zvonilka.waitFor
import java.io.ByteArrayInputStream
import java.io.File
import java.net.URL
import java.util.Calendar
import java.util.UUID

/** The chat actions, driven from the chats tab or an open chat, with Bob as a second client. */
@RunWith(RobolectricTestRunner::class)
class ChatActionsTest {
    /**
     * One ChatRun per test instance, stopped after each test. connect is called on ChatRun itself,
     * not on this instance.
     */
    private val run = ChatRun()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun logIn() = ChatRun.connect()

    @After
    fun stop() = run.stop()

    /**
     * Points the intent at cls and runs setup(), so the activity is created and resumed before
     * use.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T = Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().get()

    /**
     * Waits until from has started something, pops that intent, checks that it targets cls and
     * opens it. Peeking first means the wait itself never consumes the intent.
     */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        waitFor { shadowOf(from).peekNextStartedActivity() != null }
        val started = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, started.component?.className)
        return open(cls, started)
    }

    /** Taps the view showing [text]: in the latest dialog, or under [root]. */
    private fun tap(text: Int, root: View = ShadowDialog.getLatestDialog().window!!.decorView) = tap(app.getString(text), root)

    /**
     * Depth-first search for the first TextView with exactly this text, then a climb to the
     * nearest clickable ancestor. Idling the main looper afterwards runs the posted results of the
     * click. The default root is evaluated on each call, so it is whichever dialog is latest at
     * that moment.
     */
    private fun tap(text: String, root: View = ShadowDialog.getLatestDialog().window!!.decorView) {
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var view = find(root)!!
        while (!view.isClickable && view.parent is View) view = view.parent as View
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The name, description and deadline form of the task dialog on screen. */
    private fun taskForm(): InputTaskInfoDialogController.InputTaskInfoView {
        fun find(v: View): InputTaskInfoDialogController.InputTaskInfoView? = v as? InputTaskInfoDialogController.InputTaskInfoView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(ShadowDialog.getLatestDialog().window!!.decorView)!!
    }

    /**
     * Opens MainActivity with OPEN_CHATS_KEY set to true, which is the entry the tests use for the
     * chats tab.
     */
    private fun chatsTab() = open(MainActivity::class.java, Intent().putExtra(MainActivity.OPEN_CHATS_KEY, true))

    /** A group of Alice's with Bob joined; returns its id. */
    private fun groupWith(bob: ChatRun.Peer): Long {
        // Waits until the callback yields a Source. Any other callback value leaves the wait
        // running.
        var created: Any? = null
        CreateSourceRequest(name = "team", description = "").send { created = it }
        waitFor { created is Source }
        val id = (created as Source).id
        // The invite is sent with no callback. Bob waits for his invite.set push for this source
        // and accepts it by invite id, so both users are members on return.
        InviteUsersRequest(id, arrayOf(bob.id)).send()
        bob.call("invite", "accept", """{"inviteID":${bob.got("invite", "set") { it.getLong("sourceID") == id }.getLong("id")}}""")
        return id
    }

    /** A group (or [type]) of Bob's that Alice joins by accepting his invite from the chats tab; returns its id. */
    private fun joinBobs(bob: ChatRun.Peer, main: MainActivity, type: String = "group"): Long {
        // Bob creates the source and invites the current chat user. The invite must reach the
        // local store before it is accepted through MainActivity's handler. The source appears in
        // SourcesRealm only after the accept.
        val his = (bob.call("source", "create", """{"sourceType":"$type","name":"bob's","description":""}""") as JSONObject).getLong("id")
        bob.call("invite", "send", """{"sourceID":$his,"userID":${UserStore.instance.chatUserId}}""")
        waitFor { InvitesRealm.getInstance().getInvites().any { it.sourceID == his } }
        main.onInviteActionEnvoked(InvitesRealm.getInstance().getInvites().first { it.sourceID == his }.id, his, "accept")
        waitFor { SourcesRealm.instance.getSourceById(his) != null }
        return his
    }

    private fun say(sourceId: Long, text: String): Long {
        var reply: Any? = null
        // Each call uses a random request id and returns the server's message id once the callback
        // yields a Message.
        SendMessageRequest(text, arrayOf(), MessageType.simple, UUID.randomUUID().toString(), sourceId).send { reply = it }
        waitFor { reply is Message }
        return (reply as Message).id
    }

    private fun longPress(chat: OneChatActivity, messageId: Long) {
        // Simulates a long press at the adapter position of messageId, which opens that message's
        // action dialog.
        chat.listView.onItemLongClickListener!!.onItemLongClick(chat.listView, null, chat.messagesAdapter!!.getMessagePosition(messageId), 0)
    }

    /** Invite screen: looks the number up (user/search), picks the user found and confirms; the result goes back to [parent]. */
    private fun inviteByNumber(parent: Activity, number: String) {
        // Peeked rather than popped, so the request intent is still available when the result is
        // delivered at the end.
        val request = shadowOf(parent).peekNextStartedActivityForResult()
        val screen = next(parent, InviteMembersToChatActivity::class.java)
        screen.searchView.setQuery(number, true)
        val adapter = screen.lvInviteToChat.adapter as InviteToChatAdapter
        // Waits until a second row of another view type than the first appears, then selects it.
        // The only invite number must be the searched one.
        waitFor { adapter.count > 1 && adapter.getItemViewType(1) != adapter.getItemViewType(0) }
        adapter.onItemSelected(1)
        assertEquals(listOf(number), adapter.getInviteSipNumbers().toList())
        screen.btnInvite.performClick()
        // Hands the invite screen's result intent to parent as the answer to the peeked request,
        // as the framework would on return.
        shadowOf(parent).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(screen).resultIntent)
    }

    @Test
    fun newChatFromTheFabFindsBobByNumberInvitesHimAndOpensTheChat() {
        val bob = run.bob
        val main = chatsTab()
        // The FAB's new-chat option leads to the invite screen. After the number is invited, bob
        // gets an invite for exactly the source the opened chat shows, and that source is a group.
        main.fabCallNewContact.performClick()
        tap(R.string.new_chat)
        inviteByNumber(main, "100202")
        val invite = bob.got("invite", "set")
        val chat = next(main, OneChatActivity::class.java)
        assertEquals(invite.getLong("sourceID"), chat.sourceId)
        assertEquals(SourceType.group, SourcesRealm.instance.getSourceById(chat.sourceId)!!.sourceType)
    }

    @Test
    fun aTaskTakesItsNameAndDeadlineFromTheDialogAndAnAnonymousChatNeedsNoMembers() {
        val main = chatsTab()
        main.fabCallNewContact.performClick()
        tap(R.string.new_task)
        // The task dialog takes a name, a description and a deadline two days ahead. OK then leads
        // to the invite screen.
        val form = taskForm()
        form.nameEditText.setText("report")
        form.descriptionEditText.setText("by friday")
        form.shownDate = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 2) }
        tap("OK")
        // The also block opens the invite screen, consuming its started intent. The peeked request
        // is then answered with an empty OK result, so no members are picked.
        shadowOf(main).receiveResult(shadowOf(main).peekNextStartedActivityForResult().intent.also { next(main, InviteMembersToChatActivity::class.java) },
            Activity.RESULT_OK, Intent())
        val task = SourcesRealm.instance.getSourceById(next(main, OneChatActivity::class.java).sourceId)!!
        assertEquals(listOf(SourceType.task, "report", "by friday"), listOf(task.sourceType, task.name, task.description))
        // The deadline was set two days ahead, so the stored value must be later than now.
        assertTrue(task.taskDeadline > System.currentTimeMillis())

        main.fabCallNewContact.performClick()
        // The anonymous option opens a chat directly, with no invite screen in between.
        tap(R.string.new_anonymous_chat)
        assertEquals(SourceType.anonymous, SourcesRealm.instance.getSourceById(next(main, OneChatActivity::class.java).sourceId)!!.sourceType)
    }

    @Test
    fun inviteFromAnOpenChatsMenuReachesThePickedUser() {
        val bob = run.bob
        var created: Any? = null
        CreateSourceRequest(name = "team", description = "").send { created = it }
        waitFor { created is Source }
        val chat = open(OneChatActivity::class.java, Intent().putExtra(OneChatActivity.SOURCE_ID_KEY, (created as Source).id))
        // The three-dots menu of the user's own group offers invite. The toolbar's add-members
        // button then opens the invite screen as well.
        chat.onThreeDotsClick(null)
        tap(R.string.invite_to_chat)
        inviteByNumber(chat, "100202")
        assertEquals(chat.sourceId, bob.got("invite", "set").getLong("sourceID"))
        (chat.btnAddMembers as ToolbarButton).button.performClick()
        assertEquals(InviteMembersToChatActivity::class.java.name, shadowOf(chat).nextStartedActivity?.component?.className)
        // In Bob's task Alice is only a member: the button, as the menu, offers no invite there.
        val task = joinBobs(bob, chatsTab(), "task")
        assertEquals(View.GONE, open(OneChatActivity::class.java, Intent().putExtra(OneChatActivity.SOURCE_ID_KEY, task)).btnAddMembers.visibility)
    }

    @Test
    fun anAcceptedInviteOpensItsChatAndADeniedOneIsGone() {
        val bob = run.bob
        val main = chatsTab()
        val me = UserStore.instance.chatUserId
        // Bob creates two groups and invites the current user to each. Each pair holds the invite
        // id and the source id.
        val invites = (1..2).map {
            val source = (bob.call("source", "create", """{"sourceType":"group","name":"bob's $it","description":""}""") as JSONObject).getLong("id")
            (bob.call("invite", "send", """{"sourceID":$source,"userID":$me}""") as JSONObject).getLong("id") to source
        }
        // Both invites must be in the local store before they are acted on.
        waitFor { invites.all { i -> InvitesRealm.getInstance().getInvites().any { it.id == i.first } } }
        main.onInviteActionEnvoked(invites[0].first, invites[0].second, "accept")
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(invites[0].second, next(main, OneChatActivity::class.java).sourceId)
        // Denying the second invite makes bob receive invite.remove. The invite then leaves the
        // local store, and its source is never stored.
        main.onInviteActionEnvoked(invites[1].first, invites[1].second, "denied")
        bob.got("invite", "remove")
        waitFor { InvitesRealm.getInstance().getInvites().none { it.id == invites[1].first } }
        assertNull(SourcesRealm.instance.getSourceById(invites[1].second))
    }

    @Test
    fun aMessageIsForwardedThroughTheSelectChatsList() {
        val bob = run.bob
        // Two groups with bob. The message is said in the first group and forwarded to the second.
        val from = groupWith(bob)
        val to = groupWith(bob)
        val id = say(from, "look at this")
        val chat = open(OneChatActivity::class.java, Intent().putExtra(OneChatActivity.SOURCE_ID_KEY, from))
        longPress(chat, id)
        tap(R.string.forward)
        // Forward shows a ChatsFragment in select_chat mode inside the chat. The pick in that list
        // is made through onUserOpenSourceEnvoked.
        val list = chat.supportFragmentManager.fragments.filterIsInstance<ChatsFragment>().single()
        assertEquals(ChatsFragment.ChatsFragentMode.select_chat, list.chatsMode)
        chat.onUserOpenSourceEnvoked(SourcesRealm.instance.getSourceById(to)!!)
        val target = next(chat, OneChatActivity::class.java)
        // Pressing send in the target chat sends the forward. Bob's push carries the target source
        // id and a fromMessageID equal to the original id, and the stored copy keeps the original
        // text.
        target.btnSendMessage.performClick()
        val pushed = bob.got("message", "send") { it.has("forward") }
        assertEquals(listOf(to, id), listOf(pushed.getLong("sourceID"), pushed.getJSONObject("forward").getLong("fromMessageID")))
        waitFor { MessagesRealm.instance.getMessages(to).any { it.id == pushed.getLong("id") && it.content == "look at this" } }
    }

    @Test
    fun anOwnMessageIsEditedFromItsMenu() {
        val bob = run.bob
        val source = groupWith(bob)
        val id = say(source, "helo")
        val chat = open(OneChatActivity::class.java, Intent().putExtra(OneChatActivity.SOURCE_ID_KEY, source))
        longPress(chat, id)
        tap(R.string.edit)
        // Edit opens an EditMessageFragment in the chat. Submitting sends message.edit with the
        // new content, and the local copy is updated afterwards.
        val editor = chat.supportFragmentManager.fragments.filterIsInstance<com.jalnovex.commonappcomponents.main_classes.ui.fragments.EditMessageFragment>().single()
        editor.mEtMessage.setText("hello")
        editor.mBtnSubmit.performClick()
        assertEquals("hello", bob.got("message", "edit").getString("content"))
        waitFor { MessagesRealm.instance.getMessageById(id)?.content == "hello" }
    }

    @Test
    fun messagesAreDeletedForMeForEveryoneSeveralAtOnceAndAllCleared() {
        val bob = run.bob
        val source = groupWith(bob)
        // Three own messages m1 to m3, plus bob's b1, which must arrive locally before any
        // deleting.
        val mine = (1..3).map { say(source, "m$it") }
        val his = (bob.call("message", "send", """{"sourceID":$source,"type":"simple","content":"b1"}""") as JSONObject).getLong("id")
        val chat = open(OneChatActivity::class.java, Intent().putExtra(OneChatActivity.SOURCE_ID_KEY, source))
        waitFor { MessagesRealm.instance.getMessageById(his) != null }
        fun gone(id: Long) = waitFor { MessagesRealm.instance.getMessageById(id) == null }

        // Delete for everyone on m1 sends message.delete with its id. Delete for me on b1 only
        // removes the local copy, which the later page request confirms by still finding b1 on the
        // server.
        longPress(chat, mine[0]); tap(R.string.delete); tap(R.string.delete_for_everyone)
        assertEquals(mine[0], bob.got("message", "delete").getLong("messageID")); gone(mine[0])
        longPress(chat, his); tap(R.string.delete_for_me); gone(his)
        // Select mode starts from m2, and m3 is checked as well. The delete-for-everyone button in
        // the chat window then sends one deleteMultiple holding two ids.
        longPress(chat, mine[1]); tap(R.string.select)
        chat.messagesAdapter!!.groupedSelectionManager.setItemChecked(mine[2], true)
        tap(R.string.delete_for_everyone, chat.window.decorView); tap("OK")
        assertEquals(2, bob.got("message", "deleteMultiple").getJSONArray("messageIDs").length())
        gone(mine[1]); gone(mine[2])
        assertTrue((bob.call("message", "page", """{"sourceID":$source}""") as JSONObject).getJSONArray("elements").toString().contains("b1"))
        // A new message m4 starts select mode for delete all. Afterwards the source may hold only
        // notification-type messages.
        longPress(chat, say(source, "m4")); tap(R.string.select)
        tap(R.string.delete_all, chat.window.decorView); tap("OK")
        waitFor { MessagesRealm.instance.getMessages(source).none { it.messageType != MessageType.notification } }
    }

    @Test
    fun theManageScreenListsMembersKicksOnlyAsAdminAndLeavingClearsTheChat() {
        val bob = run.bob
        val source = groupWith(bob)
        val chat = open(OneChatActivity::class.java, Intent().putExtra(OneChatActivity.SOURCE_ID_KEY, source))
        // Tapping the title opens ManageConversationActivity for a result. The request is peeked
        // so its result can be returned to the chat at the end.
        chat.onTitleClick(null)
        val request = shadowOf(chat).peekNextStartedActivityForResult()
        val manage = next(chat, ManageConversationActivity::class.java)
        // Waits for both members, the current user and bob. Removing bob from the user's own group
        // makes bob receive source.delete for it.
        waitFor { manage.lvMembers.adapter.count == 2 }
        val bobUser = UsersRealm.instance.getUserById(bob.id)!!
        manage.onRemoveClick(bobUser); tap("OK")
        assertEquals(source, bob.got("source", "delete").getLong("sourceID"))

        // Bob's own chat, where Alice is a member only: she can't kick, and when he kicks her the chat is gone for her.
        val his = joinBobs(bob, chatsTab())
        // Opened with the "source-id" extra. In edit mode removeIsVisible is false for bob, and
        // once bob kicks the current user the source leaves the store.
        val hisManage = open(ManageConversationActivity::class.java, Intent().putExtra("source-id", his))
        hisManage.onEditClick(null)
        assertFalse(hisManage.removeIsVisible(UsersRealm.instance.getUserById(bob.id)!!))
        bob.call("source", "kick", """{"sourceID":$his,"targetID":${UserStore.instance.chatUserId}}""")
        waitFor { SourcesRealm.instance.getSourceById(his) == null }

        // Removing the current user from the own group finishes the manage screen. Its result code
        // is handed back to the chat, which then finishes with no stored source left.
        manage.onRemoveClick(UsersRealm.instance.getUserById(UserStore.instance.chatUserId)!!); tap("OK")
        waitFor { manage.isFinishing }
        shadowOf(chat).receiveResult(request.intent, shadowOf(manage).resultCode, null)
        assertNull(SourcesRealm.instance.getSourceById(source))
        assertTrue(chat.isFinishing)
    }

    /** Shares [intent] to the launcher as another app does and picks a group with Bob in the select list; returns Bob. */
    private fun shareToAGroup(intent: Intent): ChatRun.Peer {
        // Each call builds a new group with bob. The share intent goes to StartActivity, which
        // starts MainActivity with a ChatsFragment in select_chat mode.
        val bob = run.bob
        val source = groupWith(bob)
        Robolectric.buildActivity(StartActivity::class.java, intent).setup()
        val main = open(MainActivity::class.java, shadowOf(app).nextStartedActivity)
        assertTrue(main.supportFragmentManager.fragments.any { it is ChatsFragment && it.chatsMode == ChatsFragment.ChatsFragentMode.select_chat })
        // What tapping that chat in the select list does.
        main.onUserOpenSourceEnvoked(SourcesRealm.instance.getSourceById(source)!!)
        shadowOf(Looper.getMainLooper()).idle()
        // Opening the chat started by the selection is what sends the shared content, which the
        // callers then find at bob.
        open(OneChatActivity::class.java, shadowOf(main).nextStartedActivity)
        return bob
    }

    @Test
    fun textSharedFromAnotherAppGoesThroughTheLauncherToThePickedChat() {
        shareToAGroup(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://example.test/a"))
            .got("message", "send") { it.getString("content") == "https://example.test/a" }
    }

    @Test
    fun filesSharedFromAnotherAppAreUploadedAndSentAsResources() {
        // Two files in the cache directory, each holding its own name, exposed through the
        // FileProvider authority of the app package.
        val uris = listOf("a.txt", "b c.txt").map { FileProvider.getUriForFile(app, "${app.packageName}.provider", File(app.cacheDir, it).apply { writeText(it) }) }
        // The second streams as through a pipe: nothing is available before it is read.
        shadowOf(app.contentResolver).registerInputStream(uris[1], object : ByteArrayInputStream("b c.txt".toByteArray()) { override fun available() = 0 })
        val bob = shareToAGroup(Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris)))
        // Each file goes out as its own message with empty content and one resource. The space in
        // "b c.txt" becomes an underscore in the resource name, and the public URL serves the
        // original text.
        for ((name, text) in listOf("a.txt" to "a.txt", "b_c.txt" to "b c.txt")) {
            val sent = bob.got("message", "send") { it.optJSONArray("resources")?.optJSONObject(0)?.optString("name") == name }
            assertEquals(text, URL(sent.getJSONArray("resources").getJSONObject(0).getString("publicURL")).readText())
            assertEquals("", sent.getString("content"))
        }
    }

    @Test
    fun theChatMenuSetsATasksStatusEditsItAndSetsAutoDelete() {
        // Creates a source of the given type with a name, a description and an optional deadline,
        // then waits for the Source reply.
        fun create(type: SourceType, deadline: Long?): Long {
            var created: Any? = null
            CreateSourceRequest(type, "report", "by friday", deadline).send { created = it }
            waitFor { created is Source }
            return (created as Source).id
        }
        // The deadline is one day ahead, 86400000 ms being 24 hours.
        val task = create(SourceType.task, System.currentTimeMillis() + 86400000)
        val chat = open(OneChatActivity::class.java, Intent().putExtra(OneChatActivity.SOURCE_ID_KEY, task))
        chat.onThreeDotsClick(null)
        // The status change goes through change status, rejected and OK. The chat's top extra view
        // then ends with the rejected label.
        tap(R.string.change_status); tap(R.string.rejected); tap("OK")
        waitFor { chat.mainView.innerHolder.topExtraView.bottomTextView.text.endsWith(app.getString(R.string.rejected)) }
        // A second chat instance's menu offers edit, which opens the task form again. Renaming
        // there updates the stored source's name.
        open(OneChatActivity::class.java, Intent().putExtra(OneChatActivity.SOURCE_ID_KEY, task)).onThreeDotsClick(null)
        tap(R.string.edit)
        taskForm().nameEditText.setText("final report")
        tap("OK")
        waitFor { SourcesRealm.instance.getSourceById(task)!!.name == "final report" }
        val group = create(SourceType.group, null)
        open(OneChatActivity::class.java, Intent().putExtra(OneChatActivity.SOURCE_ID_KEY, group)).onThreeDotsClick(null)
        // Auto delete with option "5" confirmed leaves the group's settings with
        // autoDeleteMessages set.
        tap(R.string.auto_delete); tap("5"); tap("OK")
        waitFor { SourcesRealm.instance.getSourceById(group)!!.settings?.autoDeleteMessages == true }
    }

    @Test
    fun deletingAChatFromTheListDeletesItForEveryoneOnlyForItsAdmin() {
        val bob = run.bob
        val main = chatsTab()
        val mine = groupWith(bob)
        val his = joinBobs(bob, main)
        // Deleting the user's own group sends source.delete to bob. Deleting bob's group instead
        // leaves it, so bob sees a member.leave message and the group keeps one member.
        main.onDeleteSourceEnvoked(SourcesRealm.instance.getSourceById(mine)!!)
        assertEquals(mine, bob.got("source", "delete").getLong("sourceID"))
        main.onDeleteSourceEnvoked(SourcesRealm.instance.getSourceById(his)!!)
        bob.got("message", "send") { it.optString("notificationType") == "member.leave" }
        assertEquals(1, (bob.call("source", "info", """{"sourceID":$his}""") as JSONObject).getInt("membersAmount"))
    }
}
