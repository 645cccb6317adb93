/*
 * Tests the socket layer against an in-process ChatServer. A plain SocketConnection appends every
 * text frame it receives to received and flags its connect and disconnect callbacks. logIn puts a
 * Base64 JSON login token into the server's URL format and returns the first event of the first
 * frame, which is the login push. The three tests cover a request and its error reply, the
 * reconnect loop of ChatSocketConnection, and an attachment upload whose returned file id
 * downloads the same bytes.
 */
package com.jalnovex.commonappcomponents.main_classes.sockets

import android.app.ActivityManager
import android.content.ComponentName
import android.os.Handler
import android.os.Looper
import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.events.UploadCompleteEvent
import com.jalnovex.commonappcomponents.main_classes.managers.UploadManager
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.ixrobex.alexangan.zvonilka.waitFor
import server.chat.ChatServer
import java.io.File
import java.net.URI
import java.net.URL
import java.time.Duration
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class SocketConnectionTest {
    /**
     * Started when the test instance is built, so each test gets its own server, which stop()
     * shuts down.
     */
    private val server = ChatServer().start()
    /**
     * Appended in arrival order, and the tests index it by position, so element 0 is the first
     * frame after connecting.
     */
    private val received = mutableListOf<String>()
    private var connected = false
    private var disconnected = false

    private val connection = SocketConnection(object : SocketConnection.SocketConnectionCallback {
        override fun onConnected() { connected = true }
        override fun onDisconnected(code: Int, reason: String?) { disconnected = true }
        override fun onMessage(message: String) { received.add(message) }
        override fun onError(exception: Exception?) {}
    })

    @After
    fun stop() = server.stop()

    private fun logIn(): JSONObject {
        C.appContext = RuntimeEnvironment.getApplication()
        C.appHandler = Handler(Looper.getMainLooper())
        // The token is the Base64 encoding of a JSON object holding the extension, endpoint, login
        // and device token. It is substituted into the server's socket URL format.
        val token = Base64.getEncoder().encodeToString("""{"extensionID":1,"endpointID":7,"login":100,"deviceToken":"t"}""".toByteArray())
        connection.connect(String.format(server.socketUrlFormat, token))
        waitFor { connected && received.isNotEmpty() }
        // Frames are JSON arrays of events, and the first event of the first frame is returned.
        return JSONArray(received[0]).getJSONObject(0)
    }

    @Test
    fun aLoginTokenInTheUrlGetsTheLoginPushAndARequestItsReply() {
        val login = logIn()
        assertEquals("connection", login.getString("event"))
        // The login 100 from the token comes back as the user's externalLogin.
        assertEquals("100", login.getJSONArray("data").getJSONObject(0).getJSONObject("params").getJSONObject("user").getString("externalLogin"))

        // An info request for source 99 with request id r1. Its reply echoes r1 and status error
        // under requestParams.
        connection.sendMessage("""[{"event":"source","data":[{"action":"info","requestID":"r1","params":{"sourceID":99}}]}]""")
        waitFor { received.size == 2 }
        val reply = JSONArray(received[1]).getJSONObject(0).getJSONArray("data").getJSONObject(0)
        assertEquals("r1", reply.getJSONObject("requestParams").getString("requestID"))
        assertEquals("error", reply.getJSONObject("requestParams").getString("status"))

        connection.disconnect()
        // Checked with no wait, so onDisconnected has already fired by the time disconnect
        // returns.
        assertTrue(disconnected)
    }

    @Test
    fun aChatConnectionWhoseRetryFailsTooRetriesAgainUntilTheServerAnswers() {
        val app = RuntimeEnvironment.getApplication()
        C.appContext = app
        C.appHandler = Handler(Looper.getMainLooper())
        // In the foreground, where a connection that was not asked to close is retried.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setTasks(listOf(ActivityManager.RunningTaskInfo().apply { topActivity = ComponentName(app, "x") }))
        var chatConnected = false
        var drops = 0
        // drops counts onDisconnected calls, and each failed attempt adds one.
        val chat = ChatSocketConnection(object : ChatSocketConnection.ChatConnectionListener {
            override fun onConnected() { chatConnected = true }
            override fun onDisconnected() { drops++ }
            override fun onMessage(message: String?) {}
        })
        // Nobody answers on the settings' chat port yet: the connection and its first retry fail.
        chat.connect(Base64.getEncoder().encodeToString("""{"extensionID":1,"endpointID":7,"login":100,"deviceToken":"t"}""".toByteArray()))
        // The first failure arrives on its own. The retry is driven by advancing the main looper
        // clock by 2 seconds, and it fails too, making drops 2.
        waitFor { drops == 1 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        waitFor { drops == 2 }
        // A server now listens on the port parsed from the chatSocketUrl format, so the next retry
        // connects. Stopping it in finally frees the port even if the wait fails.
        val chatServer = ChatServer(URI(String.format(ApiPaths.instance.chatSocketUrl, "t")).port).start()
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            waitFor { chatConnected }
            chat.disconnect()
        } finally {
            chatServer.stop()
        }
    }

    @Test
    fun anUploadWithTheLoginTokenAnswersAFileIdThatDownloadsTheFile() {
        val params = logIn().getJSONArray("data").getJSONObject(0).getJSONObject("params")
        val routes = params.getJSONObject("resourceRoutes")
        // Copies the resource token and the attachments upload URL (the domain plus the route's
        // set path) from the login push. updateUrls then applies them to UploadManager.
        UserStore.instance.resourceToken = params.getJSONObject("user").getString("token")
        UserStore.instance.attachmentsSetUrl = routes.getString("domain") + routes.getJSONObject("messages").getJSONObject("attachments").getString("set")
        UploadManager.instance.updateUrls()
        var done: UploadCompleteEvent? = null
        // An anonymous object with a Subscribe method, so EventBus delivers UploadCompleteEvent
        // into done.
        val listener = object {
            @Subscribe
            fun onEvent(event: UploadCompleteEvent) { done = event }
        }
        EventBus.getDefault().register(listener)
        val file = File.createTempFile("note", ".txt").apply { writeText("picture bytes") }
        // The upload id "up-1" comes back in the completion event, which also carries the server's
        // fileId.
        UploadManager.instance.makeUpload(file, "up-1", UploadManager.UploadType.attachments)
        waitFor { done != null }
        assertEquals("up-1", done!!.id)
        // The file is fetched back from the domain under attachments, fileId and file name, and
        // must hold exactly the uploaded text.
        assertEquals("picture bytes", URL("${routes.getString("domain")}/attachments/${done!!.fileId}/${file.name}").readText())
        EventBus.getDefault().unregister(listener)
    }
}
