/*
 * Tests MainActivity and app startup under Robolectric against local servers: the launch landing
 * on the calls tab, the login following the process lifecycle and a new push token, a failed
 * authentication, permission answers routed to their requests, and intent extras that open tabs
 * and a contact card. Most tests first call storeLogin, which resets the UserStore singleton as a
 * new process would and stores the seed account's SIP login. One CallsService is created per test
 * instance; the local waitFor passes every service start the app records to it, because
 * Robolectric only records started services. stop destroys the service, stops the servers and
 * resets the phone-check state.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.jalnovex.commonappcomponents.main_classes.api.tasks.AuthenticateExtensionTask
import com.jalnovex.commonappcomponents.main_classes.calls.CallsService
import com.jalnovex.commonappcomponents.main_classes.chat.ChatManager
import com.jalnovex.commonappcomponents.main_classes.managers.LoginManager
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.services.FirebasePushService
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.CalleeFragment
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.CallsFragment
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.ChatsFragment
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.UserProfileFragment
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarView
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.main.MainView
import com.jalnovex.commonappcomponents.main_classes.utils.ValidatePhoneStateManager
import com.jalnovex.commonappcomponents.main_classes.utils.permissions.PermissionRequest
import com.jalnovex.commonappcomponents.main_classes.utils.permissions.PermissionRequestManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.ixrobex.alexangan.zvonilka.LocalServers
import ru.ixrobex.alexangan.zvonilka.StartApp

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val servers = LocalServers()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Created when the test instance is constructed, so each test gets its own CallsService,
     * destroyed in stop.
     */
    private val service = Robolectric.buildService(CallsService::class.java).create().get()

    @After
    fun stop() {
        service.onDestroy()
        servers.stop()
        // The login found alice's number and asked for its check; later tests start from a fresh install's state.
        ValidatePhoneStateManager.instance.setState(ValidatePhoneStateManager.ValidateNumberState.NEED_TO_CHECK)
    }

    /** A new process: the store reads what the last one kept. */
    private fun newProcess() = UserStore::class.java.getDeclaredField("sInstance").run { isAccessible = true; set(null, null) }

    /** The SIP login of the seed account as LoginFlow stores it after GetPasswordTask, on a fresh install. */
    private fun storeLogin(sipPassword: String = "sip-alice-201") = newProcess().run { UserStore.instance }.apply {
        // sipPassword can be overridden so a test can store a wrong one; the cleared companyDomain
        // and endpointId match a fresh install.
        extensionId = 201; sipUser = "100201"; this.sipPassword = sipPassword; domain = "sip.localhost"
        firebaseDeviceToken = "token-1"; companyDomain = ""; endpointId = ""
    }

    /** Runs the main looper and the CallsService commands the app sent until the condition holds. */
    private fun waitFor(condition: () -> Boolean) = ru.ixrobex.alexangan.zvonilka.waitFor {
        // Checks the condition first; while it fails, drains every recorded service start and
        // delivers each one to the single service, then lets the outer wait try again.
        condition().also { done -> if (!done) generateSequence { shadowOf(app).nextStartedService }.forEach { service.onStartCommand(it, 0, 1) } }
    }

    /** Moves the process lifecycle as Android does when the app's first screen starts or its last one stops. */
    private fun process(vararg events: Lifecycle.Event) =
        events.forEach { (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(it) }

    /**
     * True only when the SIP login, the chat authorization and the CallsService connection all
     * hold.
     */
    private fun loggedIn() = LoginManager.state == LoginManager.State.SERVER_LOGGED_IN &&
        ChatManager.connectionState == ChatManager.State.AUTHORIZED && service.isConnected()

    /**
     * Lazy pre-order walk: the view, then all its descendants in child order.
     */
    private fun views(view: View): Sequence<View> = sequenceOf(view) +
        ((view as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { views(g.getChildAt(it)) } } ?: emptySequence())

    @Test
    fun loggedInLauncherLandsOnTheCallsTabWithTabsFabAndToolbar() {
        storeLogin()
        // StartApp.launch returns the activity the launcher opened, which here must be
        // MainActivity.
        val screen = StartApp.launch() as MainActivity
        val main = screen.findViewById<MainView>(MainView.MAIN_ID)!!
        assertEquals(MainView.CALLS_ID, main.bottomNavigation.selectedItemId)
        assertEquals(3, main.bottomNavigation.menu.size())
        assertTrue(screen.supportFragmentManager.findFragmentById(MainView.INNER_HOLDER_ID) is CallsFragment)
        assertTrue(main.floatingActionButton.isShown && main.floatingActionButton.hasOnClickListeners())
        assertTrue(views(main).filterIsInstance<ToolbarView>().first().isShown)
        // Clicking the chats tab's view and idling replaces the inner fragment.
        main.bottomNavigation.findViewById<View>(MainView.CHATS_ID)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.supportFragmentManager.findFragmentById(MainView.INNER_HOLDER_ID) is ChatsFragment)
    }

    @Test
    fun loggedInStartLogsInAndFollowsTheProcessLifecycleAndANewToken() {
        storeLogin()
        StartApp.launch()
        // The process comes to the foreground (from wherever an earlier test left its lifecycle).
        process(Lifecycle.Event.ON_STOP, Lifecycle.Event.ON_START)
        // Also waits for the balance, so the login has fetched the account's data before the
        // display name is checked.
        waitFor { loggedIn() && UserStore.instance.lastCheckedBalance == "12.5" }
        assertEquals("Alice", UserStore.instance.displayName)
        // Stopping the process drops the SIP login, the service connection and the chat
        // authorization; starting it again logs back in.
        process(Lifecycle.Event.ON_STOP)
        waitFor { LoginManager.state == LoginManager.State.DISCONNECTED && !service.isConnected() }
        assertTrue(ChatManager.connectionState != ChatManager.State.AUTHORIZED)
        process(Lifecycle.Event.ON_START)
        waitFor { loggedIn() }
        Robolectric.buildService(FirebasePushService::class.java).create().get().onNewToken("token-2")
        // The server sends the account's pushes to the token the app logged in with last.
        waitFor { servers.api.queuePush(201, mapOf("event" to "check")).run { servers.api.takePushes("token-2").isNotEmpty() } }
    }

    @Test
    fun aFailedAuthenticationEndsTheLoginAndTheCompanyDomainOutlivesTheProcess() {
        // A wrong password with the make-login extra ends with the login disconnected.
        storeLogin(sipPassword = "wrong")
        Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)
            .putExtra(MainActivity.MAKE_LOGIN_KEY, true)).setup()
        waitFor { LoginManager.state == LoginManager.State.DISCONNECTED }
        storeLogin()
        // Authenticating with the right login stores the company domain; newProcess then shows the
        // value read back from storage.
        AuthenticateExtensionTask(null, "201", "sip-alice-201", "100201").execute()
        waitFor { UserStore.instance.companyDomain.isNotEmpty() }
        newProcess()
        assertEquals("localhost:8443", UserStore.instance.companyDomain)
    }

    @Test
    fun eachPermissionAnswerReachesTheRequestThatAskedForIt() {
        // CAMERA is granted, so checkPermission returns true at once without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val asked = listOf(Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE)
        // Asked before, so no explanation comes first.
        activity.getSharedPreferences(activity.packageName, Context.MODE_PRIVATE).edit().apply { asked.forEach { putBoolean("$it-requested", true) } }.commit()
        val manager = PermissionRequestManager(activity)
        val got = mutableListOf<String>()
        // Callbacks append in order; each result line is the permission followed by whether it was
        // granted.
        asked.forEach { permission -> manager.checkPermission(PermissionRequest(permission, "")) { got += "$permission $it" } }
        assertTrue(manager.checkPermission(PermissionRequest(Manifest.permission.CAMERA, "")))
        shadowOf(Looper.getMainLooper()).idle()
        // Requests go out one at a time: each denial lets the next one be asked. Only the first
        // two are answered, so got holds two entries and the third callback never runs.
        for (permission in asked.take(2)) {
            assertEquals(permission, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
            manager.onRequestPermissionsResult(0, arrayOf(permission), intArrayOf(PackageManager.PERMISSION_DENIED))
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(asked.take(2).map { "$it false" }, got)
    }

    @Test
    fun intentExtrasOpenChatsProfileAndTheContactCard() {
        storeLogin()
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        val screen = controller.get()
        val tabs = screen.findViewById<MainView>(MainView.MAIN_ID)!!.bottomNavigation
        // Delivers a new intent with the given extras to the running activity and idles so it is
        // handled.
        fun open(extras: Intent.() -> Unit) = controller.newIntent(Intent(app, MainActivity::class.java).apply(extras))
            .also { shadowOf(Looper.getMainLooper()).idle() }
        open { putExtra(MainActivity.OPEN_CHATS_KEY, true) }
        assertEquals(MainView.CHATS_ID, tabs.selectedItemId)
        assertTrue(screen.supportFragmentManager.findFragmentById(MainView.INNER_HOLDER_ID) is ChatsFragment)
        open { putExtra(MainActivity.OPEN_PROFILE_KEY, true) }
        assertEquals(MainView.PROFILE_ID, tabs.selectedItemId)
        assertTrue(screen.supportFragmentManager.findFragmentById(MainView.INNER_HOLDER_ID) is UserProfileFragment)
        // A number with a contact id opens the callee card in the main container, with the two
        // values as its "number" and "contact" arguments.
        open { putExtra(MainActivity.OPEN_NUMBER_KEY, "15550100203").putExtra(MainActivity.OPEN_CONTACT_KEY, 7L) }
        val card = screen.supportFragmentManager.findFragmentById(MainView.MAIN_ID) as CalleeFragment
        assertEquals(listOf("15550100203", 7L), listOf(card.requireArguments().getString("number"), card.requireArguments().getLong("contact")))
        assertFalse(card.isHidden)
    }
}
