/*
 * Drives the logged-in main screen's profile tab under Robolectric against local servers, one test
 * per job: balance display, profile edits, avatar upload, logout, Extras purchases, support
 * tickets, links, sharing, pushes, the review prompt and provisioning. Each test starts from
 * logIn, which seeds UserStore with the seed account, clears the UserReviewManager singleton and
 * builds MainActivity; stop resets the night mode and stops the servers. The private helpers turn
 * user steps into direct calls: they find views by type or tag, pick PopupDialogs by message,
 * click their buttons, and run activities started for a result by hand. After each step they idle
 * the main looper, so posted work has run before the next check.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.os.Process
import android.telephony.euicc.EuiccManager
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import com.esafirm.imagepicker.features.ImagePickerActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.api.tasks.GetLearnMoreLinkTask
import com.jalnovex.commonappcomponents.main_classes.chat.ChatManager
import com.jalnovex.commonappcomponents.main_classes.chat.requests.user.UserInfoRequest
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.managers.UserReviewManager
import com.jalnovex.commonappcomponents.main_classes.model.TicketReply
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.realm.UsersRealm
import com.jalnovex.commonappcomponents.main_classes.services.FirebasePushService
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.ProfileOptionsAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.PopupDialog
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.CalleeFragment
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.EditProfileFragment
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.EditProfileFragment.EditProfileOptions
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.ExtrasFragment
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.FAQFragment
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.OpenedTicketsFragment
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.SupportFragment
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.UserProfileFragment
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.UserProfileFragment.Option
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.SupportTicketCell
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.main.MainView
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.support.SupportView
import com.jalnovex.commonappcomponents.main_classes.utils.FilesUtility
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemProperties
import ru.ixrobex.alexangan.zvonilka.LocalServers
import ru.ixrobex.alexangan.zvonilka.waitFor
import server.api.AccountApiServer
import java.io.File

/** The profile tab's jobs, from the logged-in main screen against the local servers. */
@RunWith(RobolectricTestRunner::class)
class MainActivityProfileTest {
    /**
     * The Robolectric application; its shadow records started activities and granted permissions,
     * which lastStarted and the tests read.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new test instance per test method, so each test gets its own LocalServers, and
     * stop shuts them down.
     */
    private val servers = LocalServers()
    /**
     * Set in logIn before any test body runs; tests use it directly for lifecycle steps such as
     * pause, resume and newIntent.
     */
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * A getter, so every use reads the controller's current activity rather than a value captured
     * before setup.
     */
    private val main get() = controller.get()

    @Before
    fun logIn() {
        // Granted before MainActivity is built, so its startup already finds contacts and
        // microphone access allowed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO)
        // The seed account's SIP login and company domain, stored as the login does; a fresh review counter.
        UserStore.instance.apply {
            extensionId = 201; sipUser = "100201"; sipPassword = "sip-alice-201"; domain = "sip.localhost"
            // Pointing companyDomain at the local API server lets Extras open, and paymentsAllowed
            // adds the credit row there; extrasStayClosed... clears both to show the other cases.
            companyDomain = servers.api.domain; paymentsAllowed = true
        }
        // Clears the private static field by reflection, so the next UserReviewManager.instance
        // access builds a new manager.
        UserReviewManager::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // setup drives create, start and resume; the idle that follows runs whatever the startup
        // posted to the main looper.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
    }

    @After
    fun stop() {
        // The theme test changes the process-wide default night mode, so it is reset here to keep
        // it from reaching later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        servers.stop()
    }

    /**
     * Runs the tasks queued on the main looper, so posted UI work has happened before the next
     * assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Fragments are looked up with their class name as the tag; the cast fails if no fragment with
     * that tag is attached.
     */
    private inline fun <reified T : Fragment> shown(): T = main.supportFragmentManager.findFragmentByTag(T::class.java.name) as T

    /**
     * Depth-first search from view for the first view of type T; cast passes a null result
     * through, so the result is null when none matches.
     */
    private inline fun <reified T : View> find(view: View): T? = T::class.java.cast(first(view) { it is T })

    /**
     * Pre-order: tests the view itself, then each child in index order, stopping at the first
     * match; a non-group view that fails the test yields null.
     */
    private fun first(view: View, test: (View) -> Boolean): View? = if (test(view)) view
        else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { first(group.getChildAt(it), test) } }

    /**
     * getShownDialogs also holds dialogs that have since closed, so only open ones count, and the
     * last of them is the newest popup.
     */
    private fun popup(): PopupDialog? = ShadowDialog.getShownDialogs().filterIsInstance<PopupDialog>().lastOrNull { it.isShowing }

    /**
     * Waits until the newest open popup's message equals message exactly, then returns that popup.
     */
    private fun popupSaying(message: String): PopupDialog {
        waitFor { popup()?.message == message }
        return popup()!!
    }

    /**
     * Clicks the first button whose title matches exactly and throws if there is none; the idle
     * lets the button's action run.
     */
    private fun press(dialog: PopupDialog, title: String) {
        dialog.buttons.first { it.title == title }.realButton!!.performClick()
        idle()
    }

    /**
     * Sets the text and then fires the Done editor action, as the keyboard's Done key would; the
     * popup must have an edit text.
     */
    private fun type(dialog: PopupDialog, text: String) {
        dialog.editTextParams!!.realEditText!!.apply { setText(text); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        idle()
    }

    /**
     * Each nextStartedActivity call removes one recorded start, so this drains them all and keeps
     * the last one that matches. For example, after a VIEW start and then a CHOOSER start,
     * lastStarted(ACTION_CHOOSER) returns the chooser, and a second call returns null.
     */
    private fun lastStarted(action: String? = null): Intent? =
        generateSequence { shadowOf(app).nextStartedActivity }.lastOrNull { action == null || it.action == action }

    /** Runs the screen [from] started for a result (checked to be [screen]), lets [act] work it, and hands its answer back. */
    private fun <T : Activity> answer(from: Activity, screen: Class<T>, act: (T) -> Unit = {}) {
        // The next start that from made for a result; the class check catches a flow that opened a
        // different screen.
        val started = shadowOf(from).nextStartedActivityForResult
        assertEquals(screen.name, started.intent.component!!.className)
        // The screen is built with the very intent that was started, so the extras the caller put
        // on it reach the screen.
        val opened = Robolectric.buildActivity(screen, started.intent).setup().get()
        idle()
        act(opened)
        // The result is read only after the screen finishes; an act that never finishes the screen
        // keeps this waiting.
        waitFor { opened.isFinishing }
        // Feeds the finished screen's result code and data back to from, as Android would on
        // return, and the idle runs the caller's handling.
        shadowOf(from).receiveResult(started.intent, shadowOf(opened).resultCode, shadowOf(opened).resultIntent)
        idle()
    }

    private fun openProfile(): UserProfileFragment {
        // Setting selectedItemId fires the navigation listener as a tap on the tab would.
        find<BottomNavigationView>(main.window.decorView)!!.selectedItemId = MainView.PROFILE_ID
        idle()
        return shown()
    }

    private fun tapProfileOption(option: Option) {
        val list = openProfile().mainView.listView
        // The row is found by optionType because the options the list shows depend on the
        // account's state.
        list.performItemClick(null, (list.adapter as ProfileOptionsAdapter).options.indexOfFirst { it.optionType == option }, 0)
        idle()
    }

    private fun openEditProfile(): EditProfileFragment {
        // Calls the edit button's listener directly instead of clicking the view.
        openProfile().mainView.editButtonClickListener!!()
        idle()
        return shown()
    }

    private fun EditProfileFragment.tap(option: EditProfileOptions) {
        // The row position is the enum ordinal, so this depends on the rows being listed in
        // EditProfileOptions declaration order.
        listView.performItemClick(null, option.ordinal, 0)
        idle()
    }

    /**
     * True when the only dialogs showing are PopupDialogs, so any other open dialog counts as a
     * progress indicator still running.
     */
    private fun progressGone() = ShadowDialog.getShownDialogs().none { it.isShowing && it !is PopupDialog }

    @Test
    fun profileTabShowsTheBalanceAndNumbersTheServerGives() {
        val profile = openProfile()
        val payments = profile.mainView.paymentsInfoHolder
        // The balance arrives asynchronously from the server, so the test waits for the credit
        // value before reading the other rows.
        waitFor { payments.creditLimitInfo.tvValue.text.toString() == "12.5" }
        assertEquals(listOf("3.0", "20.0", "1.2 GB"),
            listOf(payments.freeMinutesInfo, payments.smsInfo, payments.dataInfo).map { it.tvValue.text.toString() })
        // The first number holder shows sipUser from logIn.
        assertEquals("100201", profile.mainView.topItemsHolder.number1Holder.numberTextView.text.toString())
    }

    @Test
    fun editProfileRenamesChangesTheNumberWithTheCalledBackCodeAndSetsTheTheme() {
        val edit = openEditProfile()
        edit.tap(EditProfileOptions.EDIT_NAME)
        type(popup()!!, "Alice Cooper")
        waitFor { UserStore.instance.displayName == "Alice Cooper" }

        // Drains pushes already queued, so single() below sees only the call made for the number
        // check.
        servers.api.takePushes()
        edit.tap(EditProfileOptions.EDIT_NUMBER)
        // Closes the number dialog and calls its phone-number action directly with the new number.
        popup()!!.apply { dismiss() }.inputPhoneNumberParams!!.action("+16502530000")
        val codeDialog = popupSaying(R.string.input_4_digits_message.stringFromRes())
        // The server calls the new number from 1800800<code>; the user types the code.
        val call = servers.api.takePushes().single { it.data["event"] == "bridge" }
        // Stripping the prefix leaves the code; a caller id of 18008001234 would be typed as 1234.
        type(codeDialog, call.data.getValue("caller_id_number").removePrefix("1800800"))
        waitFor { UserStore.instance.ownNumber == "+16502530000" }
        // The code dialog closes once the code is accepted.
        assertFalse(codeDialog.isShowing)

        edit.tap(EditProfileOptions.THEME)
        press(popup()!!, R.string.light.stringFromRes())
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        assertEquals(UserStore.ThemePreference.LIGHT, UserStore.instance.themePreference)
    }

    @Test
    fun avatarIsPickedCroppedUploadedAndSetOnTheChatServer() {
        // Sets the store's endpoint id and device token, connects to the chat server and waits for
        // authorization and a resource token before the upload.
        UserStore.instance.apply { endpointId = "7"; firebaseDeviceToken = "t" }
        ChatManager.connect()
        waitFor { ChatManager.connectionState == ChatManager.State.AUTHORIZED && UserStore.instance.resourceToken.isNotEmpty() }
        val picture = File(app.cacheDir, "face.png")
        // A 64×48 PNG written to the cache; pickedPath makes the picker run by answer return this
        // file.
        picture.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        ImagePickerActivity.pickedPath = picture.path

        openEditProfile().mChangeAvatarButton.performClick()
        idle()
        answer(main, ImagePickerActivity::class.java)
        // The picker's result starts the crop screen, whose OK handler takes the avatar on to the
        // next step.
        answer(main, CropImageActivity::class.java) { it.onOkClick(null) }
        // The copy keeps the picked file's name, in the avatar path's directory.
        assertTrue(File(FilesUtility().getAvatarPath().parentFile, "face.png").exists())

        val me = UserStore.instance.chatUserId
        // The outer wait sends a fresh user-info request on every try and waits for each reply,
        // until the local record of the own chat user has an avatar.
        waitFor {
            var reply: Any? = null
            UserInfoRequest(arrayOf(me)).send { reply = it }
            waitFor { reply != null }
            UsersRealm.instance.getUserById(me)?.avatar != null
        }
    }

    @Test
    fun logOutFromEditProfileForgetsTheAccountAndOpensTheLoginTypeScreen() {
        openEditProfile().tap(EditProfileOptions.LOGOUT)
        // Confirming the logout starts the login type screen, finishes the main screen and clears
        // the logged-in state.
        press(popup()!!, "OK")
        assertEquals(SelectLoginTypeActivity::class.java.name, lastStarted()!!.component!!.className)
        assertTrue(main.isFinishing)
        assertFalse(UserStore.instance.isUserLoggedIn)
    }

    @Test
    fun extrasBuyingALocalNumberOrUpgradingAPlanRunsToTheUnpaidAnswerAndShowsIt() {
        // An eSIM phone: Extras adds the mobile data row too.
        shadowOf(app.getSystemService(EuiccManager::class.java)).setIsEnabled(true)
        tapProfileOption(Option.EXTRAS)
        val list = find<ListView>(shown<ExtrasFragment>().requireView())!!
        val options = (list.adapter as ProfileOptionsAdapter).options.map { it.optionType }
        // Present because logIn allowed payments.
        assertTrue(Option.CREDIT_LIMIT in options)
        // Items are clicked only after the loading dialogs close.
        waitFor { progressGone() }
        list.performItemClick(null, options.indexOf(Option.LOCAL_NUMBERS), 0)
        idle()
        // The local number flow: choose to get one, pick the first group and the first number
        // type, then confirm with OK.
        press(popup()!!, R.string.get_local_number.stringFromRes())
        popupSaying(R.string.available_groups.stringFromRes()).apply { listParams!!.realList!!.setItemChecked(0, true); press(this, "OK") }
        popupSaying(R.string.choose_local_number_type.stringFromRes()).apply { listParams!!.realList!!.setItemChecked(0, true); press(this, "OK") }
        press(popup()!!, "OK")
        waitFor { popup()?.message?.endsWith("is unpaid: no payment method on file") == true }

        // A credit top-up asks to confirm the picked amount, then shows the app's error for the refused payment.
        popup()!!.dismiss()
        list.performItemClick(null, options.indexOf(Option.CREDIT_LIMIT), 0)
        waitFor { popup()?.title == R.string.fund_account_question.stringFromRes() }
        // Index 1 of the picker is the amount the confirmation below expects, 10.0 in the store's
        // currency.
        popup()!!.pickerParams!!.onSelectedAction(1)
        press(popupSaying(String.format(R.string.confirm_pay_question.stringFromRes(), "10.0 ${UserStore.instance.currency}")), "OK")
        popupSaying(R.string.fund_account_error_already_exists.stringFromRes())

        // The owned plan's upgrade runs to the unpaid answer.
        popup()!!.dismiss()
        // The plan upgrade: pick the first owned plan, choose upgrade, pick the first upgrade,
        // then confirm.
        list.performItemClick(null, options.indexOf(Option.FREE_MINUTES), 0)
        idle()
        popup()!!.apply { listParams!!.realList!!.setItemChecked(0, true); press(this, R.string.upgrade.stringFromRes()) }
        popupSaying(R.string.available_upgrades.stringFromRes()).apply { listParams!!.realList!!.setItemChecked(0, true); press(this, "OK") }
        press(popup()!!, "OK")
        waitFor { popup()?.message?.endsWith("is unpaid: no payment method on file") == true }
    }

    @Test
    fun extrasStayClosedWithoutACompanyDomainAndOfferNoPurchaseWithoutPayments() {
        // With an empty company domain, tapping Extras shows no Extras fragment.
        UserStore.instance.companyDomain = ""
        tapProfileOption(Option.EXTRAS)
        assertNull(main.supportFragmentManager.findFragmentByTag(ExtrasFragment::class.java.name))

        UserStore.instance.apply { companyDomain = servers.api.domain; paymentsAllowed = false }
        tapProfileOption(Option.EXTRAS)
        val list = find<ListView>(shown<ExtrasFragment>().requireView())!!
        val options = (list.adapter as ProfileOptionsAdapter).options.map { it.optionType }
        // Without payments the credit row is left out, and the local number and free minutes
        // popups below come with no buttons.
        assertFalse(Option.CREDIT_LIMIT in options)
        waitFor { progressGone() }
        for (option in listOf(Option.LOCAL_NUMBERS, Option.FREE_MINUTES)) {
            list.performItemClick(null, options.indexOf(option), 0)
            idle()
            assertTrue(popup()!!.apply { dismiss() }.buttons.isEmpty())
        }
    }

    @Test
    fun supportTicketIsAddedViewedRepliedToAndItsAttachmentShared() {
        tapProfileOption(Option.SUPPORT)
        val support = shown<SupportFragment>()
        (support.requireView() as SupportView).addClickListener!!()
        answer(main, AddSupportTicketActivity::class.java) { add ->
            waitFor { add.ticket.departamentId.isNotEmpty() }
            add.mainView.subjectEditText.setText("No audio")
            add.mainView.detailsEditText.setText("Calls are silent")
            add.mainView.doneButton.performClick()
        }
        // The opened tickets page is a child fragment of the support screen.
        val opened = support.childFragmentManager.fragments.filterIsInstance<OpenedTicketsFragment>().single()
        waitFor { opened.listView.adapter?.count == 1 }
        opened.listView.performItemClick(null, 0, 0)
        answer(main, OneTicketActivity::class.java) { ticket ->
            ticket.mainView.replyClickListener!!()
            // The reply screen is started by the ticket screen, so its result goes back to the
            // ticket, not to main.
            answer(ticket, AddSupportTicketActivity::class.java) { reply ->
                reply.mainView.detailsEditText.setText("Still silent")
                reply.mainView.doneButton.performClick()
            }
            val replies = ticket.mainView.listView
            waitFor { replies.adapter?.count == 1 }
            assertEquals("Still silent", (replies.adapter.getItem(0) as TicketReply).details)
            // The reply moves the ticket to awaiting reply.
            assertEquals("Status: Awaiting reply", ticket.mainView.statusTextView.text.toString())
            val row = replies.adapter.getView(0, null, replies)
            // The first clickable view in the reply row is the attachment; clicking it shares it
            // through a chooser.
            first(row) { it.hasOnClickListeners() }!!.performClick()
            waitFor { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER }
            val shared = lastStarted(Intent.ACTION_CHOOSER)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            // SEND_MULTIPLE is checked as a literal string.
            assertEquals("android.intent.action.SEND_MULTIPLE", shared.action)
            // Going back finishes the ticket screen, which lets the enclosing answer return its
            // result.
            ticket.onBackPressed()
        }
        // Back on the list, the ticket shows its new status.
        val cell = opened.listView.adapter.getView(0, null, opened.listView) as SupportTicketCell
        assertEquals("Awaiting reply", cell.statusValueTextView.text.toString())
    }

    @Test
    fun learnMoreOpensTheLinkTheServerGives() {
        // Fetches the link with the seed account's extension, SIP password and SIP user; the task
        // stores it in UserStore.
        GetLearnMoreLinkTask(null, "201", "sip-alice-201", "100201").execute()
        waitFor { UserStore.instance.learnMoreLink == "https://localhost/learn-more" }
        tapProfileOption(Option.FAQ)
        assertEquals("https://localhost/learn-more", shadowOf(shown<FAQFragment>().getWebView()).lastLoadedUrl)
    }

    @Test
    fun shareTheAppSendsTheInviteWithTheOwnNumber() {
        // The share row starts a chooser around an ACTION_SEND intent whose text carries the own
        // number from logIn.
        tapProfileOption(Option.SHARE)
        val chooser = lastStarted(Intent.ACTION_CHOOSER)!!
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("100201"))
    }

    @Test
    fun newUserPushNotifiesAndItsTapOpensTheContactCard() {
        // The push is queued for extension 201 and then delivered by hand to a service built by
        // Robolectric, as a RemoteMessage.
        servers.api.queuePush(201, mapOf("event" to "new_user", "contact" to "15550100203", "display_name" to "Bob office"))
        val service = Robolectric.buildService(FirebasePushService::class.java).create().get()
        servers.api.takePushes().forEach { service.onMessageReceived(it.toRemoteMessage()) }
        idle()
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(13)
        assertTrue(shadowOf(notification).contentText.contains("Bob office"))
        // Replays the notification's content intent into the running activity as a new intent.
        controller.newIntent(shadowOf(notification.contentIntent).savedIntent)
        idle()
        val card = shown<CalleeFragment>()
        // The contact number must appear among the card's arguments under some key.
        assertTrue(card.requireArguments().keySet().any { card.requireArguments().get(it) == "15550100203" })
    }

    @Test
    fun rateTheAppPromptComesOnlyAfterTheCountedOutgoingCalls() {
        // The newest popup, but only if its message ends with the rate message.
        fun prompt() = popup()?.takeIf { it.message!!.endsWith(R.string.rate_message.stringFromRes()) }
        // Three counted calls and a resume bring no prompt; the fourth brings it. After remind me
        // later, the next prompt again needs four more calls.
        repeat(3) { UserReviewManager.instance.onOutgoingCallEnded() }
        // The prompt is looked for after a pause and resume, so each check cycles the activity.
        controller.pause().resume()
        idle()
        assertNull(prompt())
        UserReviewManager.instance.onOutgoingCallEnded()
        controller.pause().resume()
        idle()
        press(prompt()!!, R.string.remind_me_latter.stringFromRes())
        controller.pause().resume()
        idle()
        assertNull(prompt())
        repeat(4) { UserReviewManager.instance.onOutgoingCallEnded() }
        controller.pause().resume()
        idle()
        // "No, thanks" is the prompt's cancel button.
        first(prompt()!!.mainView) { (it as? TextView)?.text?.toString() == R.string.no_thanks.stringFromRes() }!!.performClick()
        idle()
        assertNull(prompt())
    }

    @Test
    fun provisioningRowFetchesTheUuidThenTheLinkAndOpensIt() {
        // The account API server started here on fixed host port 443 for this test only; finally
        // stops it even when an assertion fails.
        val portal = AccountApiServer().start(fixedHostPort = 443)
        try {
            tapProfileOption(Option.PROVISIONING)
            waitFor { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
            // The provisioning deep link carries user=100201 followed by further query parameters.
            assertTrue(lastStarted()!!.dataString!!.startsWith("callsappconfig://provisioning?user=100201&"))
        } finally {
            portal.stop()
        }
    }

    @Test
    fun onMiuiWithoutTheLockScreenPermissionTheStartAsksOnceAndOpensThePermissionEditor() {
        // Overrides a system property and sets an app-op, given by number, to MODE_IGNORED for
        // this app before a new MainActivity starts.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V14")
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(10020, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        // Choosing settings from the permission popup opens the permission editor action.
        press(popupSaying(R.string.ask_xiaomi_show_on_lockscreen_permission.stringFromRes()), R.string.settings.stringFromRes())
        assertEquals("miui.intent.action.APP_PERM_EDITOR", lastStarted()!!.action)
        // A second start shows no popup, so the question is asked once.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        assertNull(popup())
    }
}
