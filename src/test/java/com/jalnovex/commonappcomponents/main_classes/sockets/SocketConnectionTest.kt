package com.jalnovex.commonappcomponents.main_classes.sockets

import android.os.Handler
import android.os.Looper
import com.jalnovex.commonappcomponents.main_classes.constants.C
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.chat.ChatServer
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class SocketConnectionTest {
    private val server = ChatServer().start()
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

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    @Test
    fun aLoginTokenInTheUrlGetsTheLoginPushAndARequestItsReply() {
        C.appHandler = Handler(Looper.getMainLooper())
        val token = Base64.getEncoder().encodeToString("""{"extensionID":1,"endpointID":7,"login":100,"deviceToken":"t"}""".toByteArray())
        connection.connect(String.format(server.socketUrlFormat, token))
        waitFor { connected && received.isNotEmpty() }
        val login = JSONArray(received[0]).getJSONObject(0)
        assertEquals("connection", login.getString("event"))
        assertEquals("100", login.getJSONArray("data").getJSONObject(0).getJSONObject("params").getJSONObject("user").getString("externalLogin"))

        connection.sendMessage("""[{"event":"source","data":[{"action":"info","requestID":"r1","params":{"sourceID":99}}]}]""")
        waitFor { received.size == 2 }
        val reply = JSONArray(received[1]).getJSONObject(0).getJSONArray("data").getJSONObject(0)
        assertEquals("r1", reply.getJSONObject("requestParams").getString("requestID"))
        assertEquals("error", reply.getJSONObject("requestParams").getString("status"))

        connection.disconnect()
        assertTrue(disconnected)
    }
}
