/*
 * Drives the push path against local test servers. The servers' API records pushes and accepts
 * queued ones; deliverPushes hands them to a newly created FirebasePushService and drains the main
 * looper. The assertions then read the Realm stores, the posted notifications and the UI badges.
 * Each test starts logged in as extension 201 with no chat marked as shown, and the servers are
 * stopped afterwards. The SMS test sends, replies to, deletes and refetches messages in one SMS
 * chat. The message test shows a background push being stored and notified, and the same kind of
 * push being ignored once the app is in the foreground.
 */
package com.jalnovex.commonappcomponents.main_classes.services

import android.app.Activity
import android.app.ActivityManager
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.api.tasks.GetPendingSmsTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.SendSmsTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.TaskCallbackAdapter
import com.jalnovex.commonappcomponents.main_classes.api.tasks.TaskResult
import com.jalnovex.commonappcomponents.main_classes.managers.SipImMessagesManager
import com.jalnovex.commonappcomponents.main_classes.chat.ChatManager
import com.jalnovex.commonappcomponents.main_classes.chat.requests.source.CreateSourceRequest
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.model.chats.Source
import com.jalnovex.commonappcomponents.main_classes.model.chats.SourceType
import com.jalnovex.commonappcomponents.main_classes.realm.MessagesRealm
import com.jalnovex.commonappcomponents.main_classes.realm.SourcesRealm
import com.jalnovex.commonappcomponents.main_classes.ui.activities.MainActivity
import com.jalnovex.commonappcomponents.main_classes.ui.activities.OneChatActivity
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.main.MainView
import org.junit.After
import org.junit.Assert.assertEquals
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
import ru.ixrobex.alexangan.zvonilka.LocalServers
import ru.ixrobex.alexangan.zvonilka.StartActivity
import ru.ixrobex.alexangan.zvonilka.waitFor

/** Pushes as the device gets them: SMS chats, chat notifications and the unread badges. */
@RunWith(RobolectricTestRunner::class)
class ChatPushesTest {
    /**
     * A new LocalServers is built for each test instance, because JUnit creates a fresh instance
     * per test.
     */
    private val servers = LocalServers()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, so every read returns the notifications posted up to that moment rather
     * than a snapshot taken at construction.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Before
    fun logIn() {
        logInAs(201, "100201", "sip-alice-201")
        // No chat is on screen: a chat screen an earlier test left resumed never paused to say so.
        OneChatActivity.currentlyShownSource = 0
    }

    @After
    fun stop() = servers.stop()

    /**
     * Only rewrites fields of the UserStore singleton, so switching users inside a test is just
     * another call with other credentials.
     */
    private fun logInAs(extension: Long, login: String, password: String) =
        UserStore.instance.apply { endpointId = "7"; sipUser = login; extensionId = extension; sipPassword = password; firebaseDeviceToken = "t" }

    /** Hands each push the API replacement queued to the app, as Firebase would; returns them. */
    private fun deliverPushes(): List<Map<String, String>> {
        // Each queued map is converted with toRemoteMessage and passed to onMessageReceived in
        // order. Idling the main looper afterwards runs whatever the service posted there before
        // the caller asserts.
        val pushes = servers.api.takePushes()
        val service = Robolectric.buildService(FirebasePushService::class.java).create().get()
        pushes.forEach { service.onMessageReceived(it.toRemoteMessage()) }
        shadowOf(Looper.getMainLooper()).idle()
        return pushes.map { it.data }
    }

    /**
     * setup() takes the activity through create, start and resume, so its views and listeners
     * exist when the test touches them.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T = Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().get()

    /**
     * Finds the first TextView whose text equals text by depth-first search, then climbs to the
     * nearest clickable ancestor, since a label inside a row is often not clickable itself. If no
     * view has the text, the !! throws.
     */
    private fun tap(text: String, root: View = ShadowDialog.getLatestDialog().window!!.decorView) {
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var view = find(root)!!
        while (!view.isClickable && view.parent is View) view = view.parent as View
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun anSmsPushRaisesTheSmsChatsUnreadCountAndTheChatFetchesRepliesAndDeletes() {
        // Bob's office number texts Alice through the account API (sendsms), which pushes "sms" to her.
        logInAs(203, "100203", "sip-bob-203")
        // Sent while logged in as 203, so the SMS comes from that extension. logIn switches back
        // to 201 before the push is awaited.
        SendSmsTask("15550100201", "are you in?", -1, "", -1).execute()
        logIn()
        // The push reaches the API server asynchronously, so the test waits for it before
        // delivering.
        waitFor { servers.api.pushes.isNotEmpty() }
        deliverPushes()
        // The SMS chat is looked up by the sender's number. A sipIm type, one unread message and a
        // notification title ending in "(SMS)" show the push was handled as an SMS.
        val source = SipImMessagesManager.initSourceForNumber("15550100203")
        assertEquals(SourceType.sipIm, source.sourceType)
        assertEquals(1, source.lastUnreadCount)
        assertTrue(notifications.single().extras.getString("android.title")!!.endsWith("(SMS)"))

        val chat = open(OneChatActivity::class.java, Intent().putExtra(OneChatActivity.SOURCE_ID_KEY, source.id))
        // Opening the chat fetches its SMS, and the stored copy of the incoming text gains a
        // positive smsId.
        waitFor { MessagesRealm.instance.getMessages(source.id).any { it.content == "are you in?" && it.smsId > 0 } }
        // The API server's push carrying "yes" shows the reply went out as an SMS. The local copy
        // of the reply receives its own smsId later.
        chat.etMessage.setText("yes")
        chat.btnSendMessage.performClick()
        waitFor { servers.api.pushes.any { it.data["message"] == "yes" } }
        val reply = MessagesRealm.instance.getMessages(source.id).single { it.content == "yes" }
        waitFor { reply.smsId > 0 }

        // Long-presses the reply at its adapter position, then picks delete in the dialog that
        // opens, which removes the local copy.
        chat.listView.onItemLongClickListener!!.onItemLongClick(chat.listView, null, chat.messagesAdapter!!.getMessagePosition(reply.id), 0)
        tap(app.getString(R.string.delete))
        assertNull(MessagesRealm.instance.getMessageById(reply.id))
        // Fetching all of Alice's SMS again brings back what the server still holds: not the deleted reply.
        Thread.sleep(1000)
        var fetched = false
        // The callback only sets a flag. Waiting on that flag ensures the store assertion runs
        // after the fetch has finished.
        GetPendingSmsTask(object : TaskCallbackAdapter() { override fun onPostExecute(result: TaskResult?) { fetched = true } }, 0).execute()
        waitFor { fetched }
        // Only the original incoming text remains, so the refetch did not bring back the deleted
        // reply.
        assertEquals(listOf("are you in?"), MessagesRealm.instance.getMessages(source.id).map { it.content })
    }

    @Test
    fun aMessagePushInTheBackgroundIsStoredBadgedAndItsNotificationOpensTheChat() {
        // The chat socket is used only to create the group, and it is closed again before any push
        // is queued.
        ChatManager.connect()
        waitFor { ChatManager.connectionState == ChatManager.State.AUTHORIZED }
        var created: Any? = null
        CreateSourceRequest(name = "team", description = "").send { created = it }
        waitFor { created is Source }
        val sourceId = (created as Source).id
        ChatManager.disconnect()
        // Both pushes come from user 99: a message in the new group, and an invite to a task
        // source. Each push is a map with an event name and a JSON params string.
        val user = """{"id":99,"externalLogin":"100202","username":"Bob"}"""
        servers.api.queuePush(201, mapOf("event" to "message", "params" to
            """{"user":$user,"message":{"id":500,"sourceID":$sourceId,"userID":99,"type":"simple","content":"ping"}}"""))
        servers.api.queuePush(201, mapOf("event" to "invite", "params" to
            """{"user":$user,"invite":{"id":7,"fromUser":99,"sourceID":12345,"sourceType":"task"}}"""))
        deliverPushes()
        // Message 500 is stored and counts as one unread message in its group. The notification
        // texts are exactly the new-message and task-invite strings.
        assertEquals("ping", MessagesRealm.instance.getMessageById(500)!!.content)
        assertEquals(1, SourcesRealm.instance.getSourceById(sourceId)!!.lastUnreadCount)
        val texts = notifications.associateBy { it.extras.getCharSequence("android.text").toString() }
        assertEquals(setOf(app.getString(R.string.new_message), app.getString(R.string.user_invited_to_task)), texts.keys)

        // Follows the new-message notification. Its saved intent starts StartActivity, which
        // starts MainActivity, which in turn starts OneChatActivity for the pushed group.
        val tapped = shadowOf(texts.getValue(app.getString(R.string.new_message)).contentIntent).savedIntent
        Robolectric.buildActivity(StartActivity::class.java, tapped).setup()
        val main = open(MainActivity::class.java, shadowOf(app).nextStartedActivity)
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(OneChatActivity::class.java.name to sourceId, opened.component!!.className to opened.getLongExtra(OneChatActivity.SOURCE_ID_KEY, 0))
        // Depth-first search for the bottom navigation view, whose chats item badge must show the
        // single unread message.
        fun find(v: View): BottomNavigationView? = v as? BottomNavigationView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        assertEquals(1, find(main.window.decorView)!!.getBadge(MainView.CHATS_ID)!!.number)

        // In the foreground the chat socket brings messages: a push stores nothing.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setTasks(listOf(ActivityManager.RunningTaskInfo().apply { topActivity = main.componentName }))
        // The same kind of push, now with id 501 and MainActivity reported on top. It is not
        // stored, and the unread count stays at 1.
        servers.api.queuePush(201, mapOf("event" to "message", "params" to
            """{"user":$user,"message":{"id":501,"sourceID":$sourceId,"userID":99,"type":"simple","content":"pong"}}"""))
        deliverPushes()
        assertNull(MessagesRealm.instance.getMessageById(501))
        assertEquals(1, SourcesRealm.instance.getSourceById(sourceId)!!.lastUnreadCount)
    }
}
