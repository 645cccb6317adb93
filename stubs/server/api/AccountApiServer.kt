/*
 * Seeds accounts, extensions, contacts, add-ons and voicemails from a JSON file in init, then
 * answers every HTTPS request through handle. handle merges the query and body form fields, routes
 * on the path prefix while holding a lock on the server object, and wraps the result in a success
 * envelope unless it is raw bytes, plain text or prebuilt JSON. All state lives in mutable maps
 * and lists shared by the handlers, and the ids of records created at run time all come from one
 * counter starting at 5000. Phone verification takes two steps: callback stores a four-digit code
 * under the contact's digits and queues a bridge push carrying it, and checkCode later uses up
 * that code or counts a wrong try. Calls that go through sipAuth authenticate with extension_id
 * plus the lowercase hex SHA-1 of the extension's SIP password.
 */
package server.api

import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.KeyStore
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/**
 * Stand-in for the account HTTPS API the app's tasks call (ApiPaths: fs_endpoint/api,
 * fs_order/application_controller, fs_endpoint/support_manager, the voicemail download and the
 * provisioning link). In memory, from its seed file; what one call stores, the next returns.
 * Billing calls answer unpaid. Pushes it would send through Firebase are queued in [pushes] for a
 * run or test to hand to FirebasePushService.onMessageReceived.
 *
 * Errors are {"status":"error","data":"<text>"} with a 4xx code, the shape MainServerErrorResponse
 * reads. Start: [start] (tests), or main() (prints the domain to give ApiPaths).
 */
class AccountApiServer(seedFile: File = File(System.getProperty("api.seed", "stubs/server/api/seed.json"))) {

    /** A push for the device that registered [deviceToken]; [data] is the FCM data payload. */
    data class Push(val deviceToken: String, val data: Map<String, String>) {
        /** The push as Firebase hands it to the app's FirebaseMessagingService.onMessageReceived. */
        fun toRemoteMessage(): RemoteMessage = RemoteMessage.Builder("$deviceToken@fcm.googleapis.com").setData(data).build()
    }

    val pushes = LinkedBlockingQueue<Push>()

    private class ApiError(val code: Int, message: String) : Exception(message)

    private class Extension(
        val id: Long, val login: String, val domain: String, val password: String, var contact: String,
        val uuid: String, var displayName: String, val currency: String, val balance: String, val plan: String,
        val smsPlan: String, val data: String, val dids: List<String>, val account: Account,
    ) {
        var deviceToken = ""
        var payments = false
        var status = "0"
        var bypassMedia = false
        var dynamicCid = true
        var callerIdNumber = ""
        var endpointId = ""
        var contacts = listOf<String>()
        val forwardings = ArrayList<MutableMap<String, String>>()
        val voicemails = ArrayList<MutableMap<String, String>>()
        val sms = ArrayList<MutableMap<String, Any>>()
        val addons = ArrayList<MutableMap<String, Any>>()
    }

    private class Account(val username: String, val password: String, val clientId: String) {
        val extensions = ArrayList<Extension>()
        val tickets = ArrayList<JsonObject>()
    }

    private val gson = Gson()
    private val seed: JsonObject = JsonParser.parseString(seedFile.readText()).asJsonObject
    private val accounts = ArrayList<Account>()
    private val pushCodes = HashMap<String, String>()          // device token -> code sent by sendpush
    private val callbackCodes = HashMap<String, String>()      // phone digits -> code called back
    private val codeAttempts = HashMap<String, Int>()
    private val orderGroups = HashMap<String, String>()        // order group id -> validated phone digits
    private val attachments = HashMap<String, ByteArray>()
    private var nextId = 5000L
    private var servers = listOf<HttpsServer>()
    var port = 0
        private set

    /** What ApiPaths takes as its domain. */
    val domain: String
        get() = "localhost:$port"

    init {
        for (a in seed.getAsJsonArray("accounts").map { it.asJsonObject }) {
            val account = Account(a.str("username"), a.str("password"), a.str("client_id"))
            for (e in a.getAsJsonArray("extensions").map { it.asJsonObject }) {
                account.extensions.add(Extension(e["extension_id"].asLong, e.str("login"), e.str("domain"), e.str("password"),
                    e.str("contact"), e.str("uuid"), e.str("display_name"), e.str("currency"), e.str("balance"), e.str("plan"),
                    e.str("sms_plan"), e.str("data"), e.getAsJsonArray("dids").map { it.asString }, account).apply { payments = e["payments"]?.asBoolean == true })
            }
            accounts.add(account)
        }
        for ((ext, list) in seed.getAsJsonObject("contacts").entrySet()) {
            extension(ext.toLong()).contacts = list.asJsonArray.map { it.asString }
        }
        for ((ext, list) in seed.getAsJsonObject("addons").entrySet()) {
            @Suppress("UNCHECKED_CAST")
            extension(ext.toLong()).addons.addAll(list.asJsonArray.map { gson.fromJson(it, LinkedHashMap::class.java) as MutableMap<String, Any> })
        }
        for ((ext, list) in seed.getAsJsonObject("voicemails").entrySet()) {
            for (vm in list.asJsonArray) {
                val fields = vm.asJsonObject.entrySet().associate { it.key to it.value.asString }
                addVoicemail(extension(ext.toLong()), fields["cid_number"]!!, fields["cid_name"]!!, fields, false)
            }
        }
    }

    /**
     * Serves HTTPS on 127.0.0.1:[port] (0 picks a free one) with the key made by build/prepare.sh;
     * with [fixedHostPort] it also listens there, for the host names the code fixes (port 443).
     */
    fun start(port: Int = 0, fixedHostPort: Int? = null,
              keyStore: File = File(System.getProperty("api.keystore", "target/api-server.p12")),
              keyStorePassword: String = "changeit"): AccountApiServer {
        val ks = KeyStore.getInstance("PKCS12")
        FileInputStream(keyStore).use { ks.load(it, keyStorePassword.toCharArray()) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        kmf.init(ks, keyStorePassword.toCharArray())
        val ssl = SSLContext.getInstance("TLS")
        ssl.init(kmf.keyManagers, null, null)
        val ports = listOfNotNull(port, fixedHostPort)
        servers = ports.map { p ->
            HttpsServer.create(InetSocketAddress("127.0.0.1", p), 0).apply {
                httpsConfigurator = HttpsConfigurator(ssl)
                createContext("/") { handle(it) }
                start()
            }
        }
        this.port = servers[0].address.port
        return this
    }

    fun stop() = servers.forEach { it.stop(0) }

    /** The pushes queued so far, for the device of [deviceToken] (all when null), taken off the queue. */
    @Synchronized
    fun takePushes(deviceToken: String? = null): List<Push> {
        val taken = pushes.filter { deviceToken == null || it.deviceToken == deviceToken }
        pushes.removeAll(taken.toSet())
        return taken
    }

    /** Queues a push for the device logged in on [extensionId], as the server sends it (e.g. "bridge", "missed"). */
    @Synchronized
    fun queuePush(extensionId: Long, data: Map<String, String>) = push(extension(extensionId).deviceToken, data)

    /** A caller leaves a voicemail for [extensionId]; its owner gets a "voicemail" push with the new count. */
    @Synchronized
    fun leaveVoicemail(extensionId: Long, callerNumber: String, callerName: String) =
        addVoicemail(extension(extensionId), callerNumber, callerName, emptyMap(), true)

    private fun addVoicemail(ext: Extension, number: String, name: String, fields: Map<String, String>, notify: Boolean) {
        ext.voicemails.add(mutableMapOf(
            "voicemail_id" to (nextId++).toString(), "uuid" to UUID.randomUUID().toString(), "cid_name" to name,
            "cid_number" to number, "message_len" to (fields["message_len"] ?: "5"),
            "created_epoch" to (fields["created_epoch"] ?: (System.currentTimeMillis() / 1000).toString()),
            "read_epoch" to "0", "flags" to "", "read_flags" to ""))
        if (notify) push(ext.deviceToken, mapOf("event" to "voicemail", "vm_count" to ext.voicemails.size.toString()))
    }

    /** A push for a phone that no app has logged in on yet (e.g. a callback code) has an empty token. */
    private fun push(deviceToken: String, data: Map<String, String>) {
        pushes.add(Push(deviceToken, data))
    }

    private fun handle(exchange: HttpExchange) {
        var code = 200
        var contentType = "application/json"
        val body: ByteArray = try {
            val params = parseForm(exchange.requestURI.rawQuery) + parseForm(String(exchange.requestBody.readBytes(), Charsets.UTF_8))
            val path = exchange.requestURI.path.trimEnd('/')
            val host = exchange.requestHeaders.getFirst("Host") ?: domain
            val result = synchronized(this) { route(path, params, host) }
            when (result) {
                is ByteArray -> { contentType = "application/octet-stream"; result }
                is PlainText -> { contentType = "text/plain"; result.text.toByteArray() }
                is RawJson -> result.json.toString().toByteArray()
                else -> gson.toJson(mapOf("status" to "success", "data" to result)).toByteArray()
            }
        } catch (e: ApiError) {
            code = e.code
            gson.toJson(mapOf("status" to "error", "data" to e.message)).toByteArray()
        } catch (e: Exception) {
            code = 500
            gson.toJson(mapOf("status" to "error", "data" to (e.message ?: e.toString()))).toByteArray()
        }
        exchange.responseHeaders.add("Content-Type", contentType)
        if (exchange.requestHeaders.getFirst("Cookie")?.contains("session=") != true) {
            exchange.responseHeaders.add("Set-Cookie", "session=${UUID.randomUUID()}; Path=/; Secure; HttpOnly")
        }
        exchange.sendResponseHeaders(code, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private class RawJson(val json: JsonElement)

    private class PlainText(val text: String)

    /** The body as the tasks send it: key=value pairs joined by '&', URL-encoded. */
    private fun parseForm(text: String?): Map<String, String> {
        if (text.isNullOrEmpty()) return emptyMap()
        return text.split('&').filter { it.contains('=') }.associate {
            val key = it.substringBefore('=')
            val value = it.substringAfter('=')
            key to try { URLDecoder.decode(value, "UTF-8") } catch (e: IllegalArgumentException) { value }
        }
    }

    private fun route(path: String, p: Map<String, String>, host: String): Any? {
        val name = path.substringAfterLast('/')
        return when {
            path.startsWith("/admin/plugin/fs_endpoint/api/") -> endpointApi(name, p)
            path.startsWith("/plugin/fs_order/application_controller/") -> applicationController(name, p, host)
            path.startsWith("/admin/plugin/fs_endpoint/support_manager/") -> supportManager(name, p)
            path == "/admin/plugin/fs_manager/voicemail" -> voicemailFile(p)
            path == "/client/plugin/fs_manager/provisioning" -> provisioning(p, host)
            else -> throw ApiError(404, "Unknown method $path")
        }
    }

    private fun endpointApi(name: String, p: Map<String, String>): Any? = when (name) {
        "auth" -> {
            val account = account(p)
            account.extensions.map { sipAccount(it, withPassword = false) }
        }
        "getpassword" -> {
            val ext = extension(p.need("extension_id").toLong())
            val byAccount = p["username"] != null && accounts.any { it.username == p["username"] && it.password == p["password"] && ext in it.extensions }
            if (!byAccount && p["uuid"] != ext.uuid) throw ApiError(401, "Authentication failed")
            if (ext.contact.isNotEmpty()) checkCode(ext.contact, p["code"])
            mapOf("password" to ext.password, "contact" to ext.contact)
        }
        "callback" -> callback(p)
        "sendpush" -> {
            val token = p.need("device_token")
            val pushCode = (1000..9999).random().toString()
            pushCodes[token] = pushCode
            push(token, mapOf("event" to "validation", "push_code" to pushCode))
            null
        }
        "login" -> {
            val ext = sipAuth(p)
            p["device_token"]?.let { ext.deviceToken = it }
            if (ext.endpointId.isEmpty()) ext.endpointId = (nextId++).toString()
            mapOf("endpoint_id" to ext.endpointId, "arn" to "arn:local:endpoint/${ext.endpointId}", "domain" to ext.domain)
        }
        "getsettings" -> settings(sipAuth(p))
        "setsettings" -> {
            val ext = sipAuth(p)
            p["contact"]?.let { contact ->
                if (digits(contact) != digits(ext.contact)) checkCode(contact, p["code"])
                ext.contact = digits(contact)
            }
            p["cid_name"]?.let { ext.displayName = it }
            p["status"]?.let { ext.status = it }
            p["bypass_media"]?.let { ext.bypassMedia = it.toBoolean() }
            p["dynamic_cid"]?.let { ext.dynamicCid = it.toBoolean() }
            p["caller_id_number"]?.let { ext.callerIdNumber = it }
            settings(ext)
        }
        "balance" -> sipAuth(p).let { mapOf("balance" to it.balance, "plan" to it.plan, "sms_plan" to it.smsPlan, "data" to it.data) }
        "rate" -> {
            val ext = sipAuth(p)
            val number = digits(p.need("number"))
            // A call to another account's SIP login stays on this server and costs nothing.
            val internal = allExtensions().firstOrNull { it.login == number }?.let { JsonObject().apply { addProperty("rate", "0"); addProperty("country", it.displayName) } }
            val rate = internal ?: seed.getAsJsonArray("rates").map { it.asJsonObject }
                .filter { number.startsWith(it.str("prefix")) }.maxByOrNull { it.str("prefix").length }
                ?: throw ApiError(404, "No rate for $number")
            RawJson(JsonObject().apply {
                addProperty("rate", rate.str("rate")); addProperty("country", rate.str("country")); addProperty("currency", ext.currency)
            })
        }
        "getcontacts" -> {
            val ext = sipAuth(p)
            val numbers = JsonParser.parseString(p["contacts"] ?: "[]").asJsonArray.map { it.asString }
            ext.contacts = numbers
            if (p["notify"] == "true" && ext.contact.isNotEmpty()) {
                allExtensions().filter { it !== ext && it.contacts.any { c -> digits(c) == ext.contact } }.forEach {
                    push(it.deviceToken, mapOf("event" to "new_user", "contact" to ext.contact, "display_name" to ext.displayName))
                }
            }
            numbers.mapNotNull { number ->
                allExtensions().firstOrNull { it.contact.isNotEmpty() && it.contact == digits(number) }
                    ?.let { mapOf("contact" to digits(number), "login" to it.login) }
            }
        }
        "getforwardings" -> sipAuth(p).forwardings
        "getapplications" -> { sipAuth(p); RawJson(JsonObject().apply { add("status", gson.toJsonTree("success")); add("data", seed["applications"]) }) }
        "addforwarding" -> {
            val ext = sipAuth(p)
            ext.forwardings.add(ruleFields(p, mutableMapOf("forwarding_id" to (nextId++).toString(), "extension_id" to ext.id.toString())))
            null
        }
        "editforwarding" -> {
            val ext = sipAuth(p)
            ruleFields(p, forwarding(ext, p))
            null
        }
        "delforwarding" -> {
            val ext = sipAuth(p)
            ext.forwardings.remove(forwarding(ext, p))
            null
        }
        "getdid" -> sipAuth(p).dids
        "answer" -> { sipAuth(p); null }
        "getvoicemails" -> sipAuth(p).voicemails
        "delvoicemail" -> {
            val ext = sipAuth(p)
            if (!ext.voicemails.removeIf { it["voicemail_id"] == p["voicemail_id"] }) throw ApiError(404, "Voicemail not found")
            ext.voicemails
        }
        "getsms" -> {
            val ext = sipAuth(p)
            val after = p["sms_id"]?.toLongOrNull() ?: 0
            ext.sms.filter { (it["sms_id"] as Long) > after }
        }
        "sendsms" -> {
            val ext = sipAuth(p)
            val to = digits(p.need("destination_number"))
            val text = p.need("body")
            val id = nextId++
            ext.sms.add(mutableMapOf("sms_id" to id, "number" to to, "body" to text, "direction" to "out"))
            allExtensions().filter { it.contact == to }.forEach {
                it.sms.add(mutableMapOf("sms_id" to nextId++, "number" to ext.contact, "body" to text, "direction" to "in"))
                push(it.deviceToken, mapOf("event" to "sms", "caller_id_number" to ext.contact, "caller_id_name" to ext.displayName, "message" to text))
            }
            mapOf("sms_id" to id)
        }
        "delsms" -> {
            val ext = sipAuth(p)
            val ids = (p["sms"] ?: "").trim('[', ']').split(',').mapNotNull { it.trim().toLongOrNull() }.toSet()
            ext.sms.removeIf { ids.contains(it["sms_id"] as Long) }
            null
        }
        "getuuid" -> mapOf("uuid" to sipAuth(p).uuid)
        else -> throw ApiError(404, "Unknown method $name")
    }

    private fun applicationController(name: String, p: Map<String, String>, host: String): Any? = when (name) {
        "createClient" -> {
            val phone = digits(p.need("mobile_phone"))
            checkCode(phone, p["validation_code"])
            val email = p.need("email")
            if (p["password"].isNullOrEmpty() || p["password"] != p["confirm_password"]) throw ApiError(400, "Passwords do not match")
            if (accounts.any { it.username == email }) throw ApiError(400, "Email is already registered")
            val account = Account(email, p.need("password"), (nextId++).toString())
            accounts.add(account)
            mapOf("username" to account.username, "password" to account.password, "client_id" to account.clientId)
        }
        "appendService" -> {
            val account = accounts.firstOrNull { it.clientId == p["client_id"] } ?: throw ApiError(404, "Client not found")
            val phone = digits(p.need("mobile_phone"))
            if (orderGroups[p["order_group_id"]] != phone) throw ApiError(400, "Unknown order group")
            val id = nextId++
            account.extensions.add(Extension(id, "100$id", "sip.localhost", UUID.randomUUID().toString().take(12), phone,
                UUID.randomUUID().toString(), account.username.substringBefore('@'), "USD", "0", "0", "0", "0 B", emptyList(), account))
            null
        }
        "authenticateExtension" -> {
            val ext = sipAuth(p)
            if (p["login"] != null && p["login"] != ext.login) throw ApiError(401, "Authentication failed")
            host
        }
        "getLearnMoreLink" -> mapOf("learn_more_link" to seed.str("learn_more_link"))
        "getAvailableDIDs" -> seed["available_dids"]
        "getDIDs" -> extension(p.need("extension_id").toLong()).addons.filter { it["type"] == "LOCAL_NUMBER" }
            .map { mapOf("id" to it["id"], "number" to it["number"], "period" to it["period"], "status" to it["status"], "term" to 1, "name" to it["name"]) }
        "getAttachedESim" -> plans(p, "ESIM")
        "getPlan" -> plans(p, "PLAN")
        "getSMS" -> plans(p, "SMS")
        "getAvailablePlans" -> seed["available_plans"]
        "getAvailableSMS" -> seed["available_sms"]
        "getAvailableAddonGroups" -> seed["addon_groups"]
        "getAvailableAddonsByGroupID" -> (seed.getAsJsonArray("available_plans") + seed.getAsJsonArray("available_sms") + seed.getAsJsonArray("available_dids"))
            .filter { it.asJsonObject.str("addon_group_id") == p["addons_group_id"] }
        "getAvailableReplenishBalanceEnums" -> mapOf("enums" to seed["replenish_amounts"])
        "getServiceAddonsAndPackageUpgrades" -> {
            val ext = sipAuth(p, "service_password")
            mapOf("plan" to ext.addons.filter { it["type"] == "PLAN" })
        }
        "cancelAddon", "cancelServiceUpgrade" -> {
            val ext = if (name == "cancelAddon") sipAuth(p) else sipAuth(p, "service_password")
            val id = p["addon_id"] ?: p["service_id"]
            val addon = ext.addons.firstOrNull { it["id"] == id } ?: throw ApiError(404, "Addon not found")
            addon["status"] = "cancelled"
            null
        }
        "appendAddon", "appendSMSAddon", "appendESimAddon", "appendPlanAddon", "topUpESimAddon",
        "replenishServiceBalance", "upgradeServicePackage" -> {
            sipAuth(p, "service_password")
            throw ApiError(402, "Invoice #${nextId++} is unpaid: no payment method on file")
        }
        else -> throw ApiError(404, "Unknown method $name")
    }

    private fun supportManager(name: String, p: Map<String, String>): Any? {
        val ext = sipAuth(p)
        val tickets = ext.account.tickets
        fun ticket() = tickets.firstOrNull { it.str("id") == p["ticket_id"] } ?: throw ApiError(404, "Ticket not found")
        val now = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(java.util.Date())
        return when (name) {
            "getdepartments" -> seed["departments"]
            "gettickets" -> tickets.map { t -> t.deepCopy().also { it.remove("replies") } }
            "getticket" -> ticket()
            "addticket" -> {
                val department = p.need("department_id")
                if (!seed.getAsJsonObject("departments").has(department)) throw ApiError(400, "Unknown department")
                val id = (nextId++).toString()
                tickets.add(gson.toJsonTree(mapOf("id" to id, "status" to "open", "department_id" to department,
                    "summary" to p.need("summary"), "details" to p.need("details"), "priority" to (p["priority"] ?: "medium"),
                    "date_added" to now, "date_updated" to now, "replies" to emptyList<Any>())).asJsonObject)
                mapOf("ticket_id" to id)
            }
            "addreply" -> {
                val t = ticket()
                val replyId = (nextId++).toString()
                val attachmentId = (nextId++).toString()
                attachments[attachmentId] = p.need("details").toByteArray()
                t.getAsJsonArray("replies").add(gson.toJsonTree(mapOf("id" to replyId, "ticket_id" to t.str("id"),
                    "contact_id" to ext.id.toString(), "type" to "reply", "details" to p["details"], "date_added" to now,
                    "first_name" to ext.displayName, "reply_by" to "contact",
                    "attachments" to listOf(mapOf("id" to attachmentId, "reply_id" to replyId, "name" to "reply-$replyId.txt")))))
                t.addProperty("status", "awaiting_reply")
                t.addProperty("date_updated", now)
                null
            }
            "getattachment" -> {
                val id = p.need("attachment_id")
                val owned = tickets.any { t -> t.getAsJsonArray("replies").any { r ->
                    r.asJsonObject.getAsJsonArray("attachments").any { it.asJsonObject.str("id") == id } } }
                if (!owned) throw ApiError(404, "Attachment not found")
                attachments[id]
            }
            else -> throw ApiError(404, "Unknown method $name")
        }
    }

    /** CallbackTask (with cid_number) connects the caller to a contact; CallbackTask2 calls the contact back with a code. */
    private fun callback(p: Map<String, String>): Any? {
        val contact = digits(p.need("contact"))
        if (p["cid_number"] != null) {
            val ext = if (p["username"] != null) account(p).extensions.first() else sipAuth(p)
            push(ext.deviceToken, mapOf("event" to "bridge", "caller_id_number" to contact, "caller_id_name" to "Callback"))
            return null
        }
        val deviceToken: String
        when {
            p["push_code"] != null -> {
                deviceToken = p.need("device_token")
                if (pushCodes[deviceToken] != p["push_code"]) throw ApiError(400, "Invalid push code")
            }
            p["username"] != null -> deviceToken = account(p).extensions.firstOrNull()?.deviceToken ?: ""
            p["uuid"] != null -> deviceToken = extension(p.need("extension_id").toLong()).also {
                if (it.uuid != p["uuid"]) throw ApiError(401, "Authentication failed")
            }.deviceToken
            p["extension_id"] != null -> deviceToken = sipAuth(p).deviceToken
            else -> deviceToken = ""
        }
        val code = (1000..9999).random().toString()
        callbackCodes[contact] = code
        codeAttempts[contact] = 0
        // The call comes from 1800800 and the code; the user types its last four digits.
        push(deviceToken, mapOf("event" to "bridge", "caller_id_number" to "1800800$code", "caller_id_name" to "Validation"))
        val orderGroup = (nextId++).toString()
        orderGroups[orderGroup] = contact
        return mapOf("order_group_id" to orderGroup, "order_service_id" to "1")
    }

    /** The last callback code for [phone]; five wrong tries use it up. */
    private fun checkCode(phone: String, code: String?) {
        val key = digits(phone)
        val expected = callbackCodes[key] ?: throw ApiError(400, "Invalid code: request a new call first")
        if (code != expected) {
            val tries = (codeAttempts[key] ?: 0) + 1
            codeAttempts[key] = tries
            if (tries >= MAX_ATTEMPTS) {
                callbackCodes.remove(key)
                throw ApiError(400, "Maximum number of attempts reached")
            }
            throw ApiError(400, "Invalid code")
        }
        callbackCodes.remove(key)
    }

    private fun voicemailFile(p: Map<String, String>): ByteArray {
        val vm = allExtensions().flatMap { it.voicemails }
            .firstOrNull { it["voicemail_id"] == p["voicemail_id"] && it["uuid"] == p["uuid"] } ?: throw ApiError(404, "Voicemail not found")
        return silentWav(vm["message_len"]?.toIntOrNull() ?: 1)
    }

    /** The link the app opens (it rewrites "configcallsapp" to "callsappconfig"), carrying the account's SIP settings. */
    private fun provisioning(p: Map<String, String>, host: String): PlainText {
        val ext = allExtensions().firstOrNull { it.uuid == p["uuid"] } ?: throw ApiError(404, "Unknown uuid")
        val settings = listOf("user" to ext.login, "password" to ext.password, "domain" to ext.domain,
            "display_name" to ext.displayName, "api_host" to host)
        return PlainText("configcallsapp://provisioning?" + settings.joinToString("&") { (k, v) -> "$k=${URLEncoder.encode(v, "UTF-8")}" })
    }

    private fun settings(ext: Extension) = mapOf("display_name" to ext.displayName, "currency" to ext.currency,
        "contact" to ext.contact, "status" to ext.status, "payments" to ext.payments, "allow_spy" to false, "allow_whisper" to false,
        "allow_intercept" to false, "dynamic_cid" to ext.dynamicCid, "caller_id_number" to ext.callerIdNumber,
        "bypass_media" to ext.bypassMedia)

    private fun plans(p: Map<String, String>, type: String) =
        extension(p.need("extension_id").toLong()).addons.filter { it["type"] == type }

    private fun ruleFields(p: Map<String, String>, rule: MutableMap<String, String>): MutableMap<String, String> {
        for (key in listOf("did", "status", "unconditional", "offline", "busy", "noanswer")) {
            p[key]?.let { rule[key] = it }
            p["${key}_application"]?.let { rule["${key}_application"] = it }
            p["${key}_destination"]?.let { rule["${key}_destination"] = it }
        }
        return rule
    }

    private fun forwarding(ext: Extension, p: Map<String, String>) =
        ext.forwardings.firstOrNull { it["forwarding_id"] == p["forwarding_id"] } ?: throw ApiError(404, "Forwarding rule not found")

    private fun sipAccount(ext: Extension, withPassword: Boolean) = mapOf("extension_id" to ext.id, "login" to ext.login,
        "domain" to ext.domain, "password" to (if (withPassword) ext.password else null), "contact" to ext.contact, "uuid" to ext.uuid)

    private fun account(p: Map<String, String>) =
        accounts.firstOrNull { it.username == p["username"] && it.password == p["password"] }
            ?: throw ApiError(401, "Invalid username or password")

    /** extension_id with the SHA-1 of its SIP password, under [passwordKey]. */
    private fun sipAuth(p: Map<String, String>, passwordKey: String = "password"): Extension {
        val ext = allExtensions().firstOrNull { it.id.toString() == p["extension_id"] }
        if (ext == null || sha1(ext.password) != p[passwordKey]) throw ApiError(401, "Authentication failed")
        return ext
    }

    private fun allExtensions() = accounts.flatMap { it.extensions }

    private fun extension(id: Long) = allExtensions().firstOrNull { it.id == id } ?: throw ApiError(404, "Unknown extension $id")

    private fun Map<String, String>.need(key: String) = this[key]?.takeIf { it.isNotEmpty() } ?: throw ApiError(400, "Missing $key")

    private fun JsonObject.str(key: String) = this[key]?.takeIf { !it.isJsonNull }?.asString ?: ""

    private fun digits(number: String) = number.filter { it.isDigit() }

    private fun sha1(text: String) = MessageDigest.getInstance("SHA-1").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    /** A mono 8 kHz 16-bit WAV of [seconds] of silence. */
    private fun silentWav(seconds: Int): ByteArray {
        val dataSize = seconds * 8000 * 2
        val b = java.nio.ByteBuffer.allocate(44 + dataSize).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        b.put("RIFF".toByteArray()).putInt(36 + dataSize).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
            .putInt(8000).putInt(16000).putShort(2).putShort(16).put("data".toByteArray()).putInt(dataSize)
        return b.array()
    }

    private operator fun JsonArray.plus(other: JsonArray) = JsonArray().also { it.addAll(this); it.addAll(other) }

    companion object {
        private const val MAX_ATTEMPTS = 5

        /** Starts the server and keeps it running: args [port] [fixed-host port, e.g. 443]. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = AccountApiServer().start(args.getOrNull(0)?.toInt() ?: 8443, args.getOrNull(1)?.toInt())
            println("account API replacement on https://${server.domain} (ApiPaths domain ${server.domain})")
        }
    }
}
