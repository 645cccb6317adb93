/*
 * Tests the chat client against the local chat server from LocalServers. One test checks that a
 * sent message is matched to its reply by requestID and stored. The other checks that a message
 * posted by another member over a second WebSocket reaches MessagesRealm. Each test logs in
 * through ChatRun.connect first and creates a group with createGroup, and every asynchronous reply
 * is awaited with waitFor.
 */
package com.jalnovex.commonappcomponents.main_classes.chat

import com.jalnovex.commonappcomponents.main_classes.chat.requests.invite.InviteUsersRequest
import com.jalnovex.commonappcomponents.main_classes.chat.requests.message.SendMessageRequest
import com.jalnovex.commonappcomponents.main_classes.chat.requests.source.CreateSourceRequest
import com.jalnovex.commonappcomponents.main_classes.model.chats.Message
import com.jalnovex.commonappcomponents.main_classes.model.chats.MessageType
import com.jalnovex.commonappcomponents.main_classes.model.chats.Source
import com.jalnovex.commonappcomponents.main_classes.realm.MessagesRealm
import com.jalnovex.commonappcomponents.main_classes.ui.activities.ChatRun
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.ixrobex.alexangan.zvonilka.LocalServers
import ru.ixrobex.alexangan.zvonilka.waitFor
import java.net.URI
import java.util.Base64
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ChatManagerTest {
    private val servers = LocalServers()
    /**
     * The chat server of the same LocalServers, used to add users and to build the socket URL of a
     * second client.
     */
    private val server = servers.chat

    @Before
    fun logIn() = ChatRun.connect()

    @After
    fun stop() {
        servers.stop()
    }

    /**
     * Sends a CreateSourceRequest, waits until its callback returns a Source, then returns that
     * group's id.
     */
    private fun createGroup(): Long {
        var created: Any? = null
        CreateSourceRequest(name = "team", description = "").send { created = it }
        waitFor { created is Source }
        return (created as Source).id
    }

    @Test
    fun aSentMessageComesBackWithItsRequestIdAndIsStored() {
        val sourceId = createGroup()
        var reply: Any? = null
        SendMessageRequest("hello", arrayOf(), MessageType.simple, "req-1", sourceId).send { reply = it }
        waitFor { reply is Message }
        // The reply carries back the requestID given to SendMessageRequest, and the message is
        // stored under it.
        assertEquals("req-1", (reply as Message).requestID)
        assertEquals("hello", MessagesRealm.instance.getMessageWithRequestId("req-1")?.content)
    }

    @Test
    fun aMessageFromAnotherMemberIsPushedIntoTheStore() {
        val sourceId = createGroup()
        var invited: Any? = null
        // Invites the user the server adds for 555 into the group; the test only waits for any
        // reply.
        InviteUsersRequest(sourceId, arrayOf(server.addUser(555))).send { invited = it }
        waitFor { invited != null }
        val inbox = LinkedBlockingQueue<String>()
        // Login data for user 555, Base64-encoded and put into socketUrlFormat to open the second
        // connection.
        val token = Base64.getEncoder().encodeToString("""{"extensionID":2,"endpointID":8,"login":555,"deviceToken":"u"}""".toByteArray())
        val other = object : WebSocketClient(URI(String.format(server.socketUrlFormat, token))) {
            override fun onOpen(handshake: ServerHandshake?) {}
            override fun onMessage(message: String) { inbox.add(message) }
            override fun onClose(code: Int, reason: String?, remote: Boolean) {}
            override fun onError(ex: Exception?) {}
        }
        assertTrue(other.connectBlocking(5, TimeUnit.SECONDS))
        // The first frame the server sends after connecting is read as the login reply, and the
        // pending invite's id is taken from the user's invites.
        val login = JSONArray(inbox.poll(5, TimeUnit.SECONDS)).getJSONObject(0).getJSONArray("data").getJSONObject(0)
        val inviteId = login.getJSONObject("params").getJSONObject("user").getJSONArray("invites").getJSONObject(0).getLong("id")
        // One frame holds two events in order: accepting the invite first, then sending a message
        // to the group.
        other.send("""[{"event":"invite","data":[{"action":"accept","requestID":"a","params":{"inviteID":$inviteId}}]},
            {"event":"message","data":[{"action":"send","requestID":"b","params":{"sourceID":$sourceId,"type":"simple","content":"hi from 555"}}]}]""")
        // The wait ends once the other member's message is found among the group's stored
        // messages.
        waitFor { MessagesRealm.instance.getMessages(sourceId).any { it.content == "hi from 555" } }
        other.closeBlocking()
    }
}
