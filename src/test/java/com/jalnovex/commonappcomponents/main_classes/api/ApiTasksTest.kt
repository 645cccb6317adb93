/*
 * Runs the API tasks over HTTP and checks the ApiResultEvent each one posts on the default
 * EventBus. It covers authentication with a good and a bad password, a support ticket whose text
 * holds form-reserved characters, and how status codes and bodies map to success and to a parsed
 * entity. Each test goes through run, which executes a task and blocks until onApiResult has
 * stored its event. setUp gives C the application context and registers for events; tearDown
 * unregisters and stops the local servers.
 */
package com.jalnovex.commonappcomponents.main_classes.api

import com.jalnovex.commonappcomponents.main_classes.api.response_entities.GetTicketsResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.MainServerErrorResponse
import com.jalnovex.commonappcomponents.main_classes.api.tasks.AddTicketTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.AuthTask
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.tasks.BaseApiTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.BaseUrlEncodedBodyTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.GetTicketsTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.RegisterTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.TaskCallbackAdapter
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.events.ApiResultEvent
import com.jalnovex.commonappcomponents.main_classes.model.SupportTicket
import com.sun.net.httpserver.HttpServer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.ixrobex.alexangan.zvonilka.LocalServers
import ru.ixrobex.alexangan.zvonilka.waitFor
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class ApiTasksTest {

    private val server = LocalServers()
    /**
     * Set by onApiResult and cleared by run before each task, so a stale event from an earlier
     * task is never returned.
     */
    private var event: ApiResultEvent? = null

    @Before
    fun setUp() {
        C.appContext = RuntimeEnvironment.getApplication()
        // Without this registration onApiResult is not called, and run's wait would never be
        // satisfied.
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        server.stop()
    }

    @Subscribe
    fun onApiResult(apiResultEvent: ApiResultEvent) {
        event = apiResultEvent
    }

    /**
     * Executes the task and waits until the subscriber has seen its result. This relies on the
     * task posting an ApiResultEvent on the default bus even when it fails, as the failing cases
     * below show.
     */
    private fun run(task: BaseApiTask): ApiResultEvent {
        event = null
        task.execute()
        waitFor { event != null }
        return event!!
    }

    @Test
    fun authWithTheRightPasswordListsTheSipAccountsAndWithAWrongOneFails() {
        val ok = run(AuthTask(null, hashMapOf("username" to "bob@example.test", "password" to "bob-pass")))
        assertTrue(ok.isSuccess)
        val accounts = (ok.networkResponse.parsedEntity as AuthTask.AuthResultOK).data
        // The accounts keep the server's order: extension 202 first, then 203.
        assertEquals(listOf(202L, 203L), accounts.map { it.extension_id })
        assertEquals("15550100203", accounts[1].contact)

        // Same user with another user's password gives no success, a 401, and the error text
        // parsed as MainServerErrorResponse.
        val wrong = run(AuthTask(null, hashMapOf("username" to "bob@example.test", "password" to "alice-pass")))
        assertFalse(wrong.isSuccess)
        assertEquals(401, wrong.networkResponse.responseCode)
        assertEquals("Invalid username or password", (wrong.networkResponse.parsedEntity as MainServerErrorResponse).data)
    }

    @Test
    fun aFormValueWithAmpersandAndPlusArrivesAsTyped() {
        // The details hold + and &, which in a form body would otherwise read as a space and a
        // field separator; the check below passes only if both are encoded on the way out.
        val ticket = SupportTicket().apply { departamentId = "2"; subject = "Echo"; details = "Calls to +49 30 901820 echo & crackle." }
        run(AddTicketTask(object : TaskCallbackAdapter() {}, "201", "sip-alice-201", ticket))
        // Reads back the tickets of extension 201 and compares the one stored details text with
        // what was sent.
        val stored = run(GetTicketsTask(object : TaskCallbackAdapter() {}, 201, "sip-alice-201")).networkResponse.parsedEntity as GetTicketsResponse
        assertEquals(ticket.details, stored.data.single().details)
    }

    @Test
    fun onlyA200IsSuccessAndBodiesThatDoNotFitAreReadAsServerErrors() {
        // Each path answers with a fixed status and body. The cases are another 2xx, a 200 with an
        // error body, a 4xx with an error body, a 5xx with HTML, an empty 204 and a 200 that is
        // not JSON.
        val answers = mapOf("/created" to (201 to """{"status":"success","data":{"username":"u"}}"""),
            "/mismatch" to (200 to """{"status":"error","data":"Invalid code"}"""),
            "/error" to (400 to """{"status":"error","data":"Maximum number of attempts reached"}"""),
            "/html" to (502 to "<html>Bad gateway</html>"),
            "/empty" to (204 to ""),
            "/plain" to (200 to "OK"))
        // Binding to port 0 lets the system pick a free port, which is read back through
        // fixture.address.port.
        val fixture = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
            createContext("/") { exchange ->
                val (code, body) = answers.getValue(exchange.requestURI.path)
                // The length is counted in chars, which equals the byte count here only because
                // every body is ASCII.
                exchange.sendResponseHeaders(code, body.length.toLong())
                exchange.responseBody.use { it.write(body.toByteArray()) }
            }
            start()
        }
        try {
            // RegisterTask is given the full fixture URL, so each path is fetched as the task's
            // endpoint.
            fun register(path: String) = run(RegisterTask(null, mapOf("email" to "e"), "http://localhost:${fixture.address.port}$path"))

            // Another 2xx is neither success nor parsed as the entity.
            val created = register("/created")
            assertFalse(created.isSuccess)
            assertNull(created.networkResponse.parsedEntity)

            // A 200 body that does not fit the entity is read as a server error, still a success.
            val mismatch = register("/mismatch")
            assertTrue(mismatch.isSuccess)
            assertEquals("Invalid code", (mismatch.networkResponse.parsedEntity as MainServerErrorResponse).data)

            // A 400 is not a success, yet its JSON error body is still parsed.
            val error = register("/error")
            assertFalse(error.isSuccess)
            assertEquals("Maximum number of attempts reached", (error.networkResponse.parsedEntity as MainServerErrorResponse).data)

            val html = register("/html")
            assertFalse(html.isSuccess)
            // An HTML body matches neither the entity nor the error shape, so nothing is parsed.
            assertNull(html.networkResponse.parsedEntity)

            // An answer without a body, which has no error stream either.
            val empty = register("/empty")
            assertFalse(empty.isSuccess)
            assertEquals(204, empty.networkResponse.responseCode)

            // A task with no entity class (as AnswerTask) reads a 200 body that is not JSON as no entity.
            val plain = run(object : BaseUrlEncodedBodyTask(null, mapOf("a" to "b"), null) {
                override fun getUrl() = "http://localhost:${fixture.address.port}/plain"
                override fun internalHandleSuccessfulResult(response: NetworkResponse?) = Unit
                override fun isNeedToShowGeneralError() = false
            })
            assertTrue(plain.isSuccess)
            assertNull(plain.networkResponse.parsedEntity)
        } finally {
            // Stops with no delay, whether or not an assertion failed.
            fixture.stop(0)
        }
    }
}
