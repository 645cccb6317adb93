/*
 * Walks the login flows through real screens: launching with or without a link, username and
 * password login, picking among accounts, registration, and asking for the user's own number. All
 * of them confirm the phone with a code. LocalServers supplies the API and records the pushes it
 * sends; the callback's caller number ends in the code typed into the code dialog. Screens sit in
 * a stack of controllers that show and back move like a back stack. waitFor polls until
 * asynchronous API results appear as a started activity or a shown dialog.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Constants
import com.jalnovex.commonappcomponents.main_classes.managers.ShowInputNumberManager
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.services.FirebasePushService
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.input_own_number.InputOwnNumberView
import com.jalnovex.commonappcomponents.main_classes.utils.ValidatePhoneStateManager
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.PopupDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import ru.ixrobex.alexangan.zvonilka.LocalServers
import ru.ixrobex.alexangan.zvonilka.StartActivity
import ru.ixrobex.alexangan.zvonilka.waitFor
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class LoginScreensTest {

    /**
     * JUnit builds a new test instance per test, so every test gets its own servers, which
     * tearDown stops.
     */
    private val servers = LocalServers()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Stack of shown screens; the last one is in front.
     */
    private val shown = ArrayList<ActivityController<out Activity>>()

    @After
    fun tearDown() {
        // A screen left started would answer the next test's API results (its login too).
        shown.forEach { it.close() }
        servers.stop()
    }

    /** Shows the screen [intent] names over the one shown before, which stops, as Android does. */
    private fun show(intent: Intent): Activity {
        // The screen below is paused and stopped but not destroyed, so back can restart it.
        shown.lastOrNull()?.pause()?.stop()
        // The screen's class comes from the intent's component name. asSubclass throws if that
        // class is not an Activity.
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(type, intent).setup().also { shown.add(it) }.get()
    }

    /** Closes the screen shown last and shows the one below again. */
    private fun back() {
        // Throws if nothing was shown. The last() call also throws when only one screen was on the
        // stack.
        shown.removeLast().pause().stop().destroy()
        shown.last().restart().resume()
    }

    /** Starts the app from its launcher ([link] as the data of a view intent) and shows the screen it opens. */
    private fun launch(link: String? = null): Activity {
        // Without a link the launcher intent is ACTION_MAIN with no data; with one it is
        // ACTION_VIEW carrying the parsed link.
        val intent = Intent(if (link == null) Intent.ACTION_MAIN else Intent.ACTION_VIEW, link?.let(Uri::parse))
        // StartActivity is not added to shown, so only the screen it opens is tracked and closed.
        Robolectric.buildActivity(StartActivity::class.java, intent.setClass(app, StartActivity::class.java)).setup()
        return show(shadowOf(app).nextStartedActivity)
    }

    /** Waits until the app starts a screen of [type], and gives its intent. */
    private fun started(type: Class<out Activity>): Intent {
        var intent: Intent? = null
        waitFor {
            // Started activities are drained in order until one of type matches. Those before it
            // are discarded, and an empty queue ends the sequence for that poll.
            intent = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == type.name }
            intent != null
        }
        return intent!!
    }

    /** Waits until a dialog that [matches] shows, and gives the last such. */
    private fun dialog(matches: (PopupDialog) -> Boolean = { true }): PopupDialog {
        // The last PopupDialog still showing that matches, or null.
        fun shown() = ShadowDialog.getShownDialogs().filterIsInstance<PopupDialog>().lastOrNull { it.isShowing && matches(it) }
        waitFor { shown() != null }
        return shown()!!
    }

    /**
     * ViewGroups are checked first and walked depth-first, so texts come in child order.
     */
    private fun texts(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    /**
     * Clicks the first TextView whose whole text equals text, not an ancestor, then runs the main
     * looper so the click's effects settle.
     */
    private fun PopupDialog.tap(text: String) {
        fun find(view: View): View? = if (view is TextView && view.text.toString() == text) view
            else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        find(mainView)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The code the server calls back with (its caller number ends in it), typed into the code dialog. */
    private fun enterCalledBackCode(code: String? = null): PopupDialog {
        var calls = emptyList<String>()
        // Every poll drains the recorded pushes. With a code given, the wait ends after the first
        // poll, but pushes taken by that poll are still discarded.
        waitFor { calls = servers.api.takePushes().mapNotNull { it.data["caller_id_number"] }; calls.isNotEmpty() || code != null }
        return dialog { it.editTextParams != null }.apply {
            // The last callback number, with that leading prefix removed, is typed in. A number
            // without the prefix is typed whole.
            editTextParams!!.realEditText!!.setText(code ?: calls.last().removePrefix("1800800"))
            tap(app.getString(R.string.submit))
        }
    }

    /** The login ends on MainActivity, told to log in, with the SIP login stored. */
    private fun assertLoggedInAs(sipUser: String, sipPassword: String) {
        // The pair comparison reports the stored user and password together on failure.
        assertTrue(started(MainActivity::class.java).getBooleanExtra(MainActivity.MAKE_LOGIN_KEY, false))
        assertEquals(sipUser to sipPassword, UserStore.instance.sipUser to UserStore.instance.sipPassword)
    }

    @Test
    fun loginWithUsernameAndPasswordChecksThePhoneByCodeAndOpensTheMainScreen() {
        val select = launch() as SelectLoginTypeActivity
        select.mainView.innerHolder.loginPasswordButton.performClick()
        val login = show(shadowOf(select).nextStartedActivity) as LoginActivity
        login.etInputLogin.setText("alice@example.test")
        login.etInputPassword.setText("alice-pass")
        login.btnSubmitLoginPassword.performClick()
        enterCalledBackCode()
        assertLoggedInAs("100201", "sip-alice-201")
    }

    @Test
    fun loginErrorsShowTheServersTextAndAWrongCodeKeepsTheCodeDialogUntilTheTriesAreUsedUp() {
        val login = show(Intent(app, LoginActivity::class.java)) as LoginActivity
        login.etInputLogin.setText("alice@example.test")
        login.etInputPassword.setText("bob-pass")
        login.btnSubmitLoginPassword.performClick()
        // The dialog must show the server's own error text, and it is dismissed with its OK.
        dialog { "Invalid username or password" in texts(it.mainView) }.tap("OK")

        login.etInputPassword.setText("alice-pass")
        login.btnSubmitLoginPassword.performClick()
        val codeDialog = enterCalledBackCode("0000")
        // With the first wrong code and these 4 retries, five wrong codes are sent. The error
        // after the fifth closes the code dialog and starts no screen.
        repeat(4) {
            dialog { it.message == "Invalid code" }.tap("OK")
            assertTrue(codeDialog.isShowing)
            enterCalledBackCode("0000")
        }
        dialog { it.message == "Maximum number of attempts reached" }
        assertFalse(codeDialog.isShowing)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun withTwoAccountsThePickedOneIsLoggedIn() {
        val login = show(Intent(app, LoginActivity::class.java)) as LoginActivity
        login.etInputLogin.setText("bob@example.test")
        login.etInputPassword.setText("bob-pass")
        login.btnSubmitLoginPassword.performClick()
        val picker = dialog { it.pickerParams != null }
        // The picker lists the account's extensions in this order, and the second one is chosen
        // before OK.
        assertEquals(listOf("Other 100202", "Other 100203"), picker.pickerParams!!.strings.toList())
        picker.tap("Other 100203")
        picker.tap("OK")
        enterCalledBackCode()
        assertLoggedInAs("100203", "sip-bob-203")
    }

    @Test
    fun theLoginTypeScreenOpensTheScannerTheLoginAndTheRegistrationAndShowsItsStartMessage() {
        val select = launch() as SelectLoginTypeActivity
        val holder = select.mainView.innerHolder
        // Each button is clicked in turn, and the class of the screen it starts is read straight
        // after.
        val opened = listOf(holder.qrCodeButton, holder.loginPasswordButton, holder.createAccountButton).map {
            it.performClick()
            shadowOf(select).nextStartedActivity.component!!.className
        }
        assertEquals(listOf(ScanQrCodeActivity::class.java, LoginActivity::class.java, RegistrationActivity::class.java).map { it.name }, opened)

        // A message passed under MESSAGE_ON_START_KEY must show in a dialog when the screen opens.
        show(Intent(app, SelectLoginTypeActivity::class.java).putExtra(LoginActivity.MESSAGE_ON_START_KEY, "Logged out"))
        dialog { "Logged out" in texts(it.mainView) }
    }

    @Test
    fun aLoginLinkOpensTheLinkLoginScreenWhichLogsInWithTheAccountItCarries() {
        val screen = launch(loginLink(201, "100201", "6a1f0c2e-0201-4a5b-9c00-000000000201", "15550100201"))
        assertTrue(screen is LinkLoginActivity)
        enterCalledBackCode()
        assertLoggedInAs("100201", "sip-alice-201")
    }

    @Test
    fun linksThatDoNotDecodeLogInNobodyAndAScannedLinkThatDoes() {
        // Neither link yields an account, so each launch lands on the login type screen.
        assertTrue(launch(Constants.loginScheme + "%zz") is SelectLoginTypeActivity)
        val select = launch(Constants.loginScheme + "bm90IGEgbGluaw%3D%3D") as SelectLoginTypeActivity
        select.mainView.innerHolder.qrCodeButton.performClick()
        val scan = shadowOf(select).nextStartedActivityForResult.intent
        // Hands the select screen a scanner result of RESULT_OK carrying code, as the scanner
        // screen would return it.
        fun scanned(code: String) = shadowOf(select).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra(ScanQrCodeActivity.SCANNED_CODE_KEY, code))
        scanned(Constants.loginScheme + "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA%3D")
        shadowOf(Looper.getMainLooper()).idle()
        // A scanned link that yields no account shows no dialog at all.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
        scanned(loginLink(202, "100202", "6a1f0c2e-0202-4a5b-9c00-000000000202"))
        assertLoggedInAs("100202", "sip-bob-202")
    }

    /** A login link as the server makes it: the account's JSON, AES-encrypted with the app's key, Base64, URL-encoded. */
    private fun loginLink(extensionId: Long, login: String, uuid: String, contact: String = ""): String {
        // SHA-256 gives 32 bytes, so the key is an AES-256 key.
        val key = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(Constants.configDecrKey.toByteArray()), "AES")
        // Init without an IV makes the cipher pick a random one, so every link differs even for
        // the same account.
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(Cipher.ENCRYPT_MODE, key) }
        // Values are put in without JSON escaping, so none of them may contain a quote.
        val json = """{"extension_id":$extensionId,"login":"$login","domain":"sip.localhost","uuid":"$uuid","contact":"$contact"}"""
        // The 16-byte IV goes before the ciphertext. A 120-byte JSON pads to 128 bytes, giving 144
        // bytes of data and 192 Base64 characters.
        val data = cipher.iv + cipher.doFinal(json.toByteArray())
        // URL encoding turns any +, / and = of the Base64 into percent escapes.
        return Constants.loginScheme + URLEncoder.encode(Base64.getEncoder().encodeToString(data), "UTF-8")
    }

    @Test
    fun registrationChecksThePhoneByPushAndCodeThenLogsInTheNewAccount() = register(1, "2015550123")

    @Test
    fun anEmailWithATopLevelDomainOfMoreThanFourLettersRegisters() = register(1, "2015550123", "carol@example.online")

    @Test
    fun aUkrainianRegistrationGoesToTheRegionalHostsAndLogsInTheNewAccount() {
        // The +380 hosts the code fixes (stubs/server/api/hosts) reach the same replacement on port 443.
        servers.api.apply { stop(); start(8443, 443) }
        register(380, "501234567")
    }

    /** Registers [email] with the number [phone] of the country [countryCode] through the app's screens, then logs in. */
    private fun register(countryCode: Int, phone: String, email: String = "carol@example.test") {
        // The push service gets a token before any screen opens.
        val firebase = Robolectric.buildService(FirebasePushService::class.java).create().get()
        firebase.onNewToken("device-1")
        val select = launch() as SelectLoginTypeActivity
        select.mainView.innerHolder.createAccountButton.performClick()
        val request = shadowOf(select).nextStartedActivityForResult.intent
        show(request)
        // The screen is turned once before it is filled in.
        val registration = shown.last().recreate().get() as RegistrationActivity
        registration.etFirstName.setText("Carol")
        registration.etLastName.setText("Smith")
        registration.etEmail.setText(email)
        // Register is pressed after each group of fields, so the earlier presses act on an
        // incomplete form. The passwords are typed one character at a time.
        registration.btnRegister.performClick()
        "carolpass1".forEach { registration.etPassword.append(it.toString()); registration.etConfPassword.append(it.toString()) }
        registration.btnRegister.performClick()
        registration.ccp.setCountryForPhoneCode(countryCode)
        registration.etPhone.setText(phone)
        registration.checkBox.isChecked = true
        registration.btnRegister.performClick()
        // The last press is repeated straight away.
        registration.btnRegister.performClick()

        waitFor { servers.api.pushes.isNotEmpty() }
        // The recorded pushes are handed to the push service by hand. takePushes drains them, so
        // the code step waits for a push recorded after these.
        servers.api.takePushes().forEach { firebase.onMessageReceived(it.toRemoteMessage()) }
        enterCalledBackCode()
        waitFor { registration.isFinishing }
        // Closing the finished registration screen brings back the select screen. Registration's
        // result is then delivered to it, and the screen it starts is shown.
        back()
        shadowOf(select).receiveResult(request, shadowOf(registration).resultCode, shadowOf(registration).resultIntent)
        show(shadowOf(select).nextStartedActivity) as LoginActivity
        enterCalledBackCode()
        assertTrue(started(MainActivity::class.java).getBooleanExtra(MainActivity.MAKE_LOGIN_KEY, false))
        // The own number is + plus the country code plus the phone; the regional test gives
        // +380501234567.
        assertEquals(listOf(email, "+$countryCode$phone", true), UserStore.instance.run { listOf(accountLogin, ownNumber, isUserLoggedIn) })
    }

    @Test
    fun ownNumberIsAskedForOnEverySecondLoginAndValidatedByCode() {
        UserStore.instance.apply { extensionId = 202; sipUser = "100202"; sipPassword = "sip-bob-202" }
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The first call must show nothing. The second, as for a second login, asks for the
        // number.
        ShowInputNumberManager.manageIn(host)
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
        ShowInputNumberManager.manageIn(host)
        dialog { it.message == app.getString(R.string.input_number_question) }.tap(app.getString(R.string.yes))
        val screen = show(shadowOf(host).nextStartedActivity) as InputOwnNumberActivity
        // The screen's content root holds the InputOwnNumberView as its first child.
        val view = screen.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as InputOwnNumberView
        view.phoneEditText.setText("2015550123")
        view.okButton.performClick()
        enterCalledBackCode()
        waitFor { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // A confirmed code leaves the shared validation state at OK and the screen finishing with
        // RESULT_OK.
        assertEquals(ValidatePhoneStateManager.ValidateNumberState.OK, ValidatePhoneStateManager.instance.state)
    }
}
