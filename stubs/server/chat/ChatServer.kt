// Replacement of the chat websocket server the app talks to (not to be had here): a small in-memory
// server on Java-WebSocket speaking the envelope chat/ reads and writes, plus the HTTP resource
// routes (multipart upload answering {"files":[id]}, download of what was uploaded). Compiled with
// the tests; `main` starts it on its own (see README).
package server.chat

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.java_websocket.WebSocket
import org.java_websocket.WebSocketImpl
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

class ChatServer(wsPort: Int = 0, httpPort: Int = 0, private val host: String = "127.0.0.1") {

    class ChatError(val code: Int, message: String) : Exception(message)

    class User(val id: Long, val login: Long, var username: String) {
        var avatar: Long? = null
        var token = UUID.randomUUID().toString()
        val insertTime = Date()
        var updateTime = Date()
    }

    class Member(val id: Long, val userID: Long, var role: String) {
        var lastReadMessageID = 0L
        val insertTime = Date()
    }

    class Source(val id: Long, val type: String, var name: String, var description: String) {
        var deadlineTime: String? = null
        var status = if (type == "task") "open" else ""
        val members = mutableListOf<Member>()
        val settings = JsonObject()
        val insertTime = Date()
        fun member(userID: Long) = members.firstOrNull { it.userID == userID }
        /** The members who have read [message], its author among them, as the app counts readers. */
        fun readers(message: Message) = members.count { it.userID == message.userID || it.lastReadMessageID >= message.id }
    }

    class Message(val id: Long, val sourceID: Long, val userID: Long, val type: String, var content: String) {
        var resources: List<Long> = emptyList()
        var replyTo = 0L
        var forward: JsonObject? = null
        var requestID = ""
        var notificationType = ""
        val hiddenFor = mutableSetOf<Long>()
        val insertTime = Date()
    }

    class Invite(val id: Long, val fromUser: Long, val toUser: Long, val sourceID: Long) {
        var status = "pending"
        val insertTime = Date()
    }

    class Resource(val id: Long, val kind: String, val owner: Long, val name: String, val mimeType: String, val bytes: ByteArray)

    private val lock = Any()
    private var nextId = 1L
    private val users = mutableListOf<User>()
    private val sources = mutableListOf<Source>()
    private val messages = mutableListOf<Message>()
    private val invites = mutableListOf<Invite>()
    private val resources = mutableListOf<Resource>()
    private val sessions = mutableMapOf<WebSocket, User>()

    private val ws = object : WebSocketServer(InetSocketAddress(host, wsPort)) {
        override fun onOpen(conn: WebSocket, handshake: ClientHandshake) = synchronized(lock) { login(conn, handshake.resourceDescriptor) }
        override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) = synchronized(lock) { logout(conn) }
        override fun onMessage(conn: WebSocket, message: String) = synchronized(lock) { receive(conn, message) }
        override fun onError(conn: WebSocket?, ex: Exception) { ex.printStackTrace() }
        override fun onStart() = started.countDown()
    }
    private val http: HttpServer = HttpServer.create(InetSocketAddress(host, httpPort), 0)
    private val started = java.util.concurrent.CountDownLatch(1)
    // Java-WebSocket's selector, done writing a connection's queue, sets it back to reading only: a frame another thread
    // queues just then keeps waiting for the next frame's write demand. This demands again for every frame left waiting.
    private var flusher: java.util.Timer? = null

    val wsPort: Int get() = ws.port
    val httpPort: Int get() = http.address.port
    val domain: String get() = "http://$host:$httpPort"
    /** The URL format ApiPaths.chatSocketUrl takes: %s is the login token. */
    val socketUrlFormat: String get() = "ws://$host:$wsPort/?token=%s"

    init {
        ws.isReuseAddr = true
        http.createContext("/") { exchange -> synchronized(lock) { serveHttp(exchange) } }
    }

    fun start(): ChatServer {
        http.start()
        ws.start()
        // WebSocketServer binds on its own thread and tells onStart once it listens.
        check(started.await(5, java.util.concurrent.TimeUnit.SECONDS)) { "the chat server's websocket did not start" }
        flusher = kotlin.concurrent.timer("chat-flusher", true, 20, 20) {
            ws.connections.forEach { if ((it as WebSocketImpl).outQueue.isNotEmpty()) ws.onWriteDemand(it) }
        }
        return this
    }

    fun stop() {
        flusher?.cancel()
        // Waits until the websocket no longer listens, so a server started next on the port gets it.
        ws.stop(5000)
        http.stop(0)
    }

    /** Registers a user of the account API (a SIP login), so others can find and invite it. */
    fun addUser(login: Long, username: String = login.toString()): Long = synchronized(lock) { userFor(login, username).id }

    /** Registers the SIP logins of the account API's seed (accounts[].extensions[].login, display_name). */
    fun addUsersFrom(seed: java.io.File) {
        val accounts = JsonParser.parseString(seed.readText()).asJsonObject.getAsJsonArray("accounts") ?: return
        for (account in accounts) for (e in account.asJsonObject.getAsJsonArray("extensions") ?: JsonArray()) {
            val ext = e.asJsonObject
            addUser(ext.get("login").asString.toLong(), ext.get("display_name")?.asString ?: ext.get("login").asString)
        }
    }

    private fun userFor(login: Long, username: String) =
        users.firstOrNull { it.login == login } ?: User(nextId++, login, username).also { users.add(it) }

    // region Connection

    private fun login(conn: WebSocket, descriptor: String) {
        val token = descriptor.substringAfter("token=", descriptor.substringAfterLast('/')).substringBefore('&')
        val json = try {
            val raw = URLDecoder.decode(token.replace("+", "%2B"), "UTF-8")
            JsonParser.parseString(String(Base64.getMimeDecoder().decode(raw), Charsets.UTF_8)).asJsonObject
        } catch (e: Exception) {
            conn.close(4001, "bad login token"); return
        }
        val login = json.get("login")?.takeIf { !it.isJsonNull }?.asLong ?: 0L
        if (login <= 0 || (json.get("endpointID")?.asLong ?: 0L) <= 0) {
            conn.close(4001, "bad login token"); return
        }
        val user = userFor(login, login.toString())
        user.token = UUID.randomUUID().toString()
        val wasOnline = online(user.id)
        sessions[conn] = user
        val params = JsonObject()
        params.add("user", userJson(user, true))
        val grouped = JsonObject()
        for (source in sources.filter { it.member(user.id) != null }) {
            val list = grouped.getAsJsonArray(source.type) ?: JsonArray().also { grouped.add(source.type, it) }
            list.add(sourceJson(source, user.id))
        }
        params.add("sources", grouped)
        params.add("resourceRoutes", routesJson())
        conn.send(envelope("connection", "login", null, "success", params))
        if (!wasOnline) pushOnline(user, true)
    }

    private fun logout(conn: WebSocket) {
        val user = sessions.remove(conn) ?: return
        if (!online(user.id)) pushOnline(user, false)
    }

    private fun online(userID: Long) = sessions.values.any { it.id == userID }

    private fun pushOnline(user: User, status: Boolean) {
        val params = JsonObject().apply { addProperty("userID", user.id); addProperty("status", status) }
        push(contactsOf(user.id), "user", "online", params)
    }

    private fun contactsOf(userID: Long) = sources.filter { it.member(userID) != null }
        .flatMap { s -> s.members.map { it.userID } }.filter { it != userID }.toSet()

    private fun routesJson() = JsonObject().apply {
        addProperty("domain", domain)
        add("avatars", getSet("avatars"))
        add("messages", JsonObject().apply {
            add("attachments", getSet("attachments"))
            add("audio", getSet("audio"))
            add("video", getSet("video"))
        })
    }

    private fun getSet(kind: String) = JsonObject().apply { addProperty("get", "/$kind"); addProperty("set", "/$kind/upload") }

    // endregion

    // region Envelope

    private fun envelope(event: String, action: String, requestID: String?, status: String?, params: JsonElement?): String {
        val item = JsonObject()
        item.addProperty("action", action)
        if (requestID != null) {
            item.add("requestParams", JsonObject().apply { addProperty("requestID", requestID); addProperty("status", status) })
        }
        item.add("params", params ?: JsonNull.INSTANCE)
        return JsonArray().apply { add(JsonObject().apply { addProperty("event", event); add("data", JsonArray().apply { add(item) }) }) }.toString()
    }

    /** Sends an event to every open connection of the given users. */
    private fun push(userIDs: Collection<Long>, event: String, action: String, params: JsonElement) {
        val text = envelope(event, action, null, null, params)
        for ((conn, user) in sessions) if (user.id in userIDs && conn.isOpen) conn.send(text)
    }

    private fun receive(conn: WebSocket, text: String) {
        val user = sessions[conn] ?: return
        val events = try { JsonParser.parseString(text).asJsonArray } catch (e: Exception) { return }
        for (e in events) {
            val event = e.asJsonObject
            val name = event.get("event")?.asString ?: continue
            for (d in event.getAsJsonArray("data") ?: JsonArray()) {
                val data = d.asJsonObject
                val action = data.get("action")?.asString ?: ""
                val requestID = data.get("requestID")?.takeIf { !it.isJsonNull }?.asString ?: ""
                val params = data.get("params")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
                val reply = try {
                    envelope(name, action, requestID, "success", handle(user, name, action, requestID, params))
                } catch (error: ChatError) {
                    val p = JsonObject().apply { addProperty("code", error.code); addProperty("message", error.message) }
                    envelope(name, action, requestID, "error", p)
                } catch (error: RuntimeException) {
                    val p = JsonObject().apply { addProperty("code", 400); addProperty("message", "bad params: $error") }
                    envelope(name, action, requestID, "error", p)
                }
                if (conn.isOpen) conn.send(reply)
            }
        }
    }

    private fun handle(user: User, event: String, action: String, requestID: String, p: JsonObject): JsonElement = when (event) {
        "message" -> handleMessage(user, action, requestID, p)
        "source" -> handleSource(user, action, p)
        "user" -> handleUser(user, action, p)
        "invite" -> handleInvite(user, action, p)
        else -> throw ChatError(404, "unknown event $event")
    }

    // endregion

    // region Messages

    private fun handleMessage(user: User, action: String, requestID: String, p: JsonObject): JsonElement {
        when (action) {
            "send" -> {
                val source = memberSource(user, p.long("sourceID"))
                val type = p.str("type") ?: "simple"
                val ids = if (type == "simple") p.getAsJsonArray("resources")?.map { it.asLong } ?: emptyList()
                          else listOfNotNull(p.get("resourceID")?.takeIf { !it.isJsonNull }?.asLong)
                ids.forEach { id -> resource(id) }
                val message = Message(nextId++, source.id, user.id, type, p.str("content") ?: "")
                message.resources = ids
                message.replyTo = p.getAsJsonObject("reply")?.long("toID") ?: 0L
                message.requestID = requestID
                return post(source, message, user.id)
            }
            "edit" -> {
                val message = ownMessage(user, p)
                if (message.userID != user.id) throw ChatError(403, "not the author")
                message.content = p.str("content") ?: message.content
                val json = messageJson(message)
                push(others(sourceOf(message), user.id), "message", "edit", json)
                return json
            }
            "forward" -> {
                val from = memberSource(user, p.long("fromSourceID"))
                val original = visibleMessage(user, from, p.long("messageID"))
                val to = memberSource(user, p.long("toSourceID"))
                val message = Message(nextId++, to.id, user.id, original.type, original.content)
                message.resources = original.resources
                message.requestID = requestID
                message.forward = JsonObject().apply {
                    addProperty("fromMessageID", original.id); addProperty("fromSourceID", from.id); addProperty("fromUserID", original.userID)
                }
                return post(to, message, user.id)
            }
            "page" -> {
                val source = memberSource(user, p.long("sourceID"))
                val page = p.get("page")?.asInt ?: 0
                val limit = (p.get("limit")?.asInt ?: 50).coerceAtLeast(1)
                val list = messagesOf(source, user.id).sortedByDescending { it.id }.drop(page * limit).take(limit)
                return JsonObject().apply { addProperty("page", page); add("elements", JsonArray().apply { list.forEach { add(messageJson(it)) } }) }
            }
            "find" -> {
                val source = memberSource(user, p.long("sourceID"))
                val ids = p.getAsJsonArray("messageIDS")?.map { it.asLong }?.toSet() ?: emptySet()
                return JsonArray().apply { messagesOf(source, user.id).filter { it.id in ids }.forEach { add(messageJson(it)) } }
            }
            "read" -> {
                val source = memberSource(user, p.long("sourceID"))
                val message = visibleMessage(user, source, p.long("messageID"))
                val member = source.member(user.id)!!
                if (message.id > member.lastReadMessageID) member.lastReadMessageID = message.id
                val amount = JsonObject().apply {
                    addProperty("messageID", message.id)
                    addProperty("readersAmount", source.readers(message))
                }
                push(setOf(message.userID), "message", "readersAmount", amount)
                return ids(source.id, message.id)
            }
            "delete", "exclude" -> {
                val source = memberSource(user, p.long("sourceID"))
                val message = if (action == "delete") ownMessage(user, p) else visibleMessage(user, source, p.long("messageID"))
                if (action == "delete") {
                    messages.remove(message)
                    push(others(source, user.id), "message", "delete", ids(source.id, message.id))
                } else message.hiddenFor.add(user.id)
                return ids(source.id, message.id)
            }
            "deleteMultiple", "excludeMultiple" -> {
                val source = memberSource(user, p.long("sourceID"))
                val wanted = p.getAsJsonArray("messageIDs")?.map { it.asLong }?.toSet() ?: emptySet()
                val found = messagesOf(source, user.id).filter { it.id in wanted }
                val result = JsonObject().apply {
                    addProperty("sourceID", source.id)
                    add("messageIDs", JsonArray().apply { found.forEach { add(it.id) } })
                }
                if (action == "deleteMultiple") {
                    if (found.any { it.userID != user.id && !isAdmin(source, user.id) }) throw ChatError(403, "not the author")
                    messages.removeAll(found)
                    push(others(source, user.id), "message", "deleteMultiple", result)
                } else found.forEach { it.hiddenFor.add(user.id) }
                return result
            }
            "cleanAll" -> {
                val source = memberSource(user, p.long("sourceID"))
                messagesOf(source, user.id).forEach { it.hiddenFor.add(user.id) }
                return JsonObject().apply { addProperty("sourceID", source.id) }
            }
        }
        throw ChatError(404, "unknown action message/$action")
    }

    /** Stores a new message and pushes it to the other members; the sender gets it as the reply. */
    private fun post(source: Source, message: Message, senderID: Long): JsonObject {
        messages.add(message)
        source.member(senderID)?.let { it.lastReadMessageID = message.id }
        // The requestID is the sender's own; the other members get the message without it.
        push(others(source, senderID), "message", "send", messageJson(message).apply { addProperty("requestID", "") })
        return messageJson(message)
    }

    private fun notify(source: Source, actor: Long, type: String, content: String = "") {
        val message = Message(nextId++, source.id, actor, "notification", content)
        message.notificationType = type
        messages.add(message)
        push(source.members.map { it.userID }, "message", "send", messageJson(message))
    }

    private fun messagesOf(source: Source, userID: Long) = messages.filter { it.sourceID == source.id && userID !in it.hiddenFor }

    private fun visibleMessage(user: User, source: Source, id: Long) =
        messagesOf(source, user.id).firstOrNull { it.id == id } ?: throw ChatError(404, "no message $id")

    private fun ownMessage(user: User, p: JsonObject): Message {
        val source = memberSource(user, p.long("sourceID"))
        val message = visibleMessage(user, source, p.long("messageID"))
        if (message.userID != user.id && !isAdmin(source, user.id)) throw ChatError(403, "not the author")
        return message
    }

    private fun sourceOf(message: Message) = sources.first { it.id == message.sourceID }

    private fun ids(sourceID: Long, messageID: Long) = JsonObject().apply { addProperty("sourceID", sourceID); addProperty("messageID", messageID) }

    // endregion

    // region Sources

    private fun handleSource(user: User, action: String, p: JsonObject): JsonElement {
        when (action) {
            "create" -> {
                val type = p.str("sourceType") ?: "group"
                val source = Source(nextId++, type, p.str("name") ?: "", p.str("description") ?: "")
                source.deadlineTime = p.str("deadlineTime")
                source.members.add(Member(nextId++, user.id, "admin"))
                sources.add(source)
                return sourceJson(source, user.id)
            }
            "firstUser" -> {
                val wanted = p.getAsJsonArray("sourceID")?.map { it.asLong } ?: emptyList()
                return JsonArray().apply {
                    for (source in sources.filter { it.id in wanted && it.member(user.id) != null }) {
                        val first = source.members.firstOrNull { it.role == "admin" }?.let { m -> users.first { it.id == m.userID } }
                        add(JsonObject().apply { addProperty("sourceID", source.id); first?.let { add("user", userJson(it, false)) } })
                    }
                }
            }
            "usersList" -> {
                val source = memberSource(user, p.long("sourceID"))
                val page = p.get("page")?.asInt ?: 0
                val list = source.members.drop(page * PAGE).take(PAGE).map { m -> users.first { it.id == m.userID } }
                return JsonArray().apply { list.forEach { add(userJson(it, false)) } }
            }
            "info" -> {
                val source = memberSource(user, p.long("sourceID"))
                return JsonObject().apply { addProperty("membersAmount", source.members.size); addProperty("status", source.status) }
            }
            "contains" -> {
                val other = users.firstOrNull { it.login == p.long("externalLogin") }
                return JsonArray().apply {
                    if (other != null) sources.filter { it.member(user.id) != null && it.member(other.id) != null }.forEach { add(it.id) }
                }
            }
            "kick" -> {
                val source = adminSource(user, p.long("sourceID"))
                val target = p.long("targetID")
                val member = source.member(target) ?: throw ChatError(404, "not a member")
                source.members.remove(member)
                push(setOf(target), "source", "delete", JsonObject().apply { addProperty("sourceID", source.id) })
                notify(source, user.id, "member.exclude", JsonObject().apply { addProperty("targetUser", target); addProperty("executorID", user.id) }.toString())
                return JsonObject().apply { addProperty("sourceID", source.id); addProperty("targetID", target) }
            }
            "leave" -> {
                val source = memberSource(user, p.long("sourceID"))
                source.members.remove(source.member(user.id))
                if (source.members.isEmpty()) sources.remove(source) else notify(source, user.id, "member.leave")
                // The leaver's sessions drop the source, as a kicked member's do.
                push(setOf(user.id), "source", "delete", JsonObject().apply { addProperty("sourceID", source.id) })
                return JsonObject().apply { addProperty("sourceID", source.id) }
            }
            "delete" -> {
                val source = adminSource(user, p.long("sourceID"))
                sources.remove(source)
                messages.removeAll { it.sourceID == source.id }
                val params = JsonObject().apply { addProperty("sourceID", source.id) }
                push(others(source, user.id), "source", "delete", params)
                return params
            }
            "updateName", "updateDescription", "changeDeadlineTime" -> {
                val source = adminSource(user, p.long("sourceID"))
                val key = when (action) { "updateName" -> "name"; "updateDescription" -> "description"; else -> "deadlineTime" }
                val value = p.str(key) ?: throw ChatError(400, "no $key")
                when (action) { "updateName" -> source.name = value; "updateDescription" -> source.description = value; else -> source.deadlineTime = value }
                val params = JsonObject().apply { addProperty("sourceID", source.id); addProperty(key, value) }
                push(others(source, user.id), "source", action, params)
                return params
            }
            "changeStatus" -> {
                val source = memberSource(user, p.long("sourceID"))
                val status = p.str("status") ?: throw ChatError(400, "no status")
                if (source.type != "task" || status !in TASK_STATUSES) throw ChatError(400, "not a task status")
                if ((status == "closed" || source.status == "closed") && !isAdmin(source, user.id)) throw ChatError(403, "admin only")
                source.status = status
                notify(source, user.id, "task.$status")
                return JsonObject().apply { addProperty("sourceID", source.id); addProperty("status", status) }
            }
            "settings" -> {
                val source = memberSource(user, p.long("sourceID"))
                val key = p.str("key") ?: throw ChatError(400, "no key")
                val enable = p.str("action") == "enable"
                source.settings.addProperty(key, if (enable) "enable" else "disable")
                if (enable) {
                    val delay = p.getAsJsonObject("value")?.get("delay")?.asInt ?: 0
                    source.settings.add("${key}_v2", JsonObject().apply { addProperty("changerID", user.id); addProperty("delay", delay) })
                } else source.settings.remove("${key}_v2")
                val content = JsonObject().apply { addProperty("key", key); addProperty("action", p.str("action")); addProperty("changerID", user.id) }
                notify(source, user.id, "source.settings.change", content.toString())
                return JsonObject().apply { addProperty("sourceID", source.id) }
            }
        }
        throw ChatError(404, "unknown action source/$action")
    }

    private fun memberSource(user: User, id: Long): Source =
        sources.firstOrNull { it.id == id && it.member(user.id) != null } ?: throw ChatError(404, "no source $id")

    private fun adminSource(user: User, id: Long): Source =
        memberSource(user, id).also { if (!isAdmin(it, user.id)) throw ChatError(403, "admin only") }

    private fun isAdmin(source: Source, userID: Long) = source.member(userID)?.role == "admin"

    private fun others(source: Source, userID: Long) = source.members.map { it.userID }.filter { it != userID }

    // endregion

    // region Users and invites

    private fun handleUser(user: User, action: String, p: JsonObject): JsonElement {
        when (action) {
            "info" -> {
                val ids = p.getAsJsonArray("userID")?.map { it.asLong }?.toSet() ?: emptySet()
                return JsonArray().apply { users.filter { it.id in ids }.forEach { add(userJson(it, false)) } }
            }
            "search" -> {
                val logins = p.getAsJsonArray("externalLogin")?.map { it.asLong }?.toSet() ?: emptySet()
                return JsonArray().apply { users.filter { it.login in logins }.forEach { add(userJson(it, false)) } }
            }
            "updateAvatar" -> {
                val res = resource(p.long("avatarID"))
                if (res.owner != user.id) throw ChatError(403, "not your upload")
                user.avatar = res.id
                user.updateTime = Date()
                val params = JsonObject().apply { addProperty("userID", user.id); add("avatar", resourceJson(res)) }
                push(contactsOf(user.id), "user", "updateAvatar", params)
                return params
            }
        }
        throw ChatError(404, "unknown action user/$action")
    }

    private fun handleInvite(user: User, action: String, p: JsonObject): JsonElement {
        if (action == "send") {
            val source = memberSource(user, p.long("sourceID"))
            val target = users.firstOrNull { it.id == p.long("userID") } ?: throw ChatError(404, "no user")
            if (source.member(target.id) != null) throw ChatError(409, "already a member")
            val invite = Invite(nextId++, user.id, target.id, source.id)
            invites.add(invite)
            push(setOf(target.id), "invite", "set", inviteJson(invite))
            return inviteJson(invite)
        }
        if (action != "accept" && action != "denied") throw ChatError(404, "unknown action invite/$action")
        val invite = invites.firstOrNull { it.id == p.long("inviteID") && it.toUser == user.id } ?: throw ChatError(404, "no invite")
        invites.remove(invite)
        val params = JsonObject().apply { addProperty("inviteID", invite.id) }
        val source = sources.firstOrNull { it.id == invite.sourceID }
        if (action == "accept" && source != null && source.member(user.id) == null) {
            source.members.add(Member(nextId++, user.id, "member"))
            push(others(source, user.id), "source", "newMember", JsonObject().apply { addProperty("sourceID", source.id); addProperty("userID", user.id) })
            push(setOf(user.id), "source", "create", sourceJson(source, user.id))
            notify(source, user.id, "invite.accept")
        } else {
            // The sender and the invitee's sessions drop the denied invite.
            push(setOf(invite.fromUser, user.id), "invite", "remove", params)
        }
        return params
    }

    // endregion

    // region JSON

    private fun time(date: Date) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)

    private fun userJson(user: User, own: Boolean) = JsonObject().apply {
        addProperty("id", user.id)
        addProperty("username", user.username)
        addProperty("externalLogin", user.login.toString())
        addProperty("role", "user")
        addProperty("isOnline", online(user.id))
        user.avatar?.let { add("avatar", resourceJson(resource(it))) }
        addProperty("insertTime", time(user.insertTime))
        addProperty("updateTime", time(user.updateTime))
        if (own) {
            addProperty("token", user.token)
            add("invites", JsonArray().apply { invites.filter { it.toUser == user.id }.forEach { add(inviteJson(it)) } })
        }
    }

    private fun sourceJson(source: Source, userID: Long) = JsonObject().apply {
        addProperty("id", source.id)
        addProperty("type", source.type)
        addProperty("name", source.name)
        addProperty("description", source.description)
        addProperty("insertTime", time(source.insertTime))
        addProperty("membersAmount", source.members.size)
        source.members.firstOrNull { it.userID != userID }?.let { if (source.type == "dialog") addProperty("interlocutorID", it.userID) }
        source.deadlineTime?.let { addProperty("deadlineTime", it) }
        if (source.type == "task") addProperty("status", source.status)
        add("settings", source.settings.deepCopy())
        source.member(userID)?.let { m ->
            add("member", JsonObject().apply {
                addProperty("id", m.id); addProperty("userID", m.userID); addProperty("sourceType", source.type)
                addProperty("role", m.role); addProperty("joinStatus", "joined")
                addProperty("lastReadMessageID", m.lastReadMessageID); addProperty("insertTime", time(m.insertTime))
            })
        }
        add("messages", JsonArray().apply { messagesOf(source, userID).maxByOrNull { it.id }?.let { add(messageJson(it)) } })
    }

    private fun messageJson(message: Message) = JsonObject().apply {
        addProperty("id", message.id)
        addProperty("type", message.type)
        addProperty("userID", message.userID)
        addProperty("sourceID", message.sourceID)
        addProperty("sourceType", sources.firstOrNull { it.id == message.sourceID }?.type ?: "")
        addProperty("content", message.content)
        addProperty("requestID", message.requestID)
        addProperty("insertTime", time(message.insertTime))
        val source = sources.firstOrNull { it.id == message.sourceID }
        addProperty("readersAmount", source?.readers(message) ?: 0)
        if (message.type == "simple") add("resources", JsonArray().apply { message.resources.forEach { add(resourceJson(resource(it))) } })
        else message.resources.firstOrNull()?.let { add("resource", resourceJson(resource(it))) }
        if (message.notificationType.isNotEmpty()) addProperty("notificationType", message.notificationType)
        if (message.replyTo > 0) add("reply", JsonObject().apply { addProperty("toID", message.replyTo) })
        message.forward?.let { add("forward", it) }
    }

    private fun inviteJson(invite: Invite) = JsonObject().apply {
        addProperty("id", invite.id); addProperty("fromUser", invite.fromUser); addProperty("toUser", invite.toUser)
        addProperty("sourceID", invite.sourceID); addProperty("status", invite.status)
        addProperty("sourceType", sources.firstOrNull { it.id == invite.sourceID }?.type ?: "group")
        addProperty("insertTime", time(invite.insertTime))
    }

    private fun resource(id: Long) = resources.firstOrNull { it.id == id } ?: throw ChatError(404, "no resource $id")

    private fun resourceJson(res: Resource) = JsonObject().apply {
        addProperty("id", res.id)
        addProperty("path", "/${res.kind}/${res.id}/${res.name}")
        addProperty("name", res.name)
        addProperty("originalName", res.name)
        addProperty("publicURL", "$domain/${res.kind}/${res.id}/${res.name}")
        addProperty("size", res.bytes.size.toLong())
        addProperty("encoding", "binary")
        addProperty("mimeType", res.mimeType)
    }

    private fun JsonObject.long(key: String) = get(key)?.takeIf { !it.isJsonNull }?.asLong ?: throw ChatError(400, "no $key")
    private fun JsonObject.str(key: String) = get(key)?.takeIf { !it.isJsonNull }?.asString

    // endregion

    // region HTTP resources

    private fun serveHttp(exchange: HttpExchange) {
        exchange.use {
            val parts = exchange.requestURI.path.trim('/').split('/')
            if (exchange.requestMethod == "POST" && parts.size == 2 && parts[1] == "upload") {
                val type = exchange.requestHeaders.getFirst("Content-Type") ?: ""
                val form = Multipart.parse(exchange.requestBody.readBytes(), type.substringAfter("boundary=", "").trim('"'))
                val owner = users.firstOrNull { it.token == form["token"]?.text() }
                val file = form.values.firstOrNull { it.fileName != null }
                if (owner == null || file == null) return answer(exchange, 401, """{"error":"token and file needed"}""")
                val res = Resource(nextId++, parts[0], owner.id, file.fileName!!.ifEmpty { "file" }, file.contentType ?: "application/octet-stream", file.bytes)
                resources.add(res)
                return answer(exchange, 200, """{"files":[${res.id}]}""")
            }
            val res = if (exchange.requestMethod == "GET" && parts.size >= 2) resources.firstOrNull { it.id == parts[1].toLongOrNull() } else null
            if (res == null) return answer(exchange, 404, """{"error":"not found"}""")
            exchange.responseHeaders.add("Content-Type", res.mimeType)
            exchange.sendResponseHeaders(200, res.bytes.size.toLong().takeIf { it > 0 } ?: -1)
            exchange.responseBody.write(res.bytes)
        }
    }

    private fun answer(exchange: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    // endregion

    companion object {
        private const val PAGE = 50
        private val TASK_STATUSES = setOf("open", "completed", "closed", "expired", "rejected")
    }
}

// Starts the chat server replacement on its own; arguments: ws port, http port, SIP logins to register
// (besides those of stubs/server/api/seed.json when run from the project directory).
fun main(args: Array<String>) {
    val server = ChatServer(args.getOrNull(0)?.toInt() ?: 8790, args.getOrNull(1)?.toInt() ?: 8791).start()
    java.io.File("stubs/server/api/seed.json").takeIf { it.exists() }?.let { server.addUsersFrom(it) }
    args.drop(2).forEach { server.addUser(it.toLong()) }
    println("chat server: ${server.socketUrlFormat}, resources at ${server.domain}")
}
