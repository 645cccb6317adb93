/*
 * Runs the signed-in home screen: a bottom bar with chats, calls and profile tabs drawn in an
 * inner holder, and full pages pushed into a main container above them. Tab taps, launch extras
 * and profile actions go into openXxx and onXxxEnvoked methods, which either replace a fragment or
 * start an API task behind a progress dialog. Task results come back through onApiResultSuccess or
 * onApiResultError. These branch on the task's type and hand the parsed data to the fragment found
 * by tag or container. Fields such as createSourceOfType, callerIdTask, lastDids and the upload id
 * link a request to its later reply, so each must be set before its request starts.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.GetCallForwardingSettingsResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.GetTicketsResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.GetUuidResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.GetVoicemailResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.upgrades.GetDIdsResponseEntity
import com.jalnovex.commonappcomponents.main_classes.api.tasks.AddCallForwardingRuleTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.AddTicketTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.AppendAddonTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.BaseApiTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.CheckBalanceTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.CheckRateTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.DeleteForwardingRuleTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.DeleteVoicemailTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.EditForwardingRuleTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.GetCallForwardingSettingsTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.GetDidTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.GetProvisioningTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.GetReplenishAmountsEntity
import com.jalnovex.commonappcomponents.main_classes.api.tasks.GetReplenishBalanceAmountsTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.GetSettingsTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.GetTicketsTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.GetUuidTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.GetVoicemailTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.LoginTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.SetSettingsTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.TaskCallbackAdapter
import com.jalnovex.commonappcomponents.main_classes.api.tasks.TaskResult
import com.jalnovex.commonappcomponents.main_classes.api.tasks.TopUpTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.TopupEsimTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.UpgradeServiceTask
import com.jalnovex.commonappcomponents.main_classes.calls.CallsService
import com.jalnovex.commonappcomponents.main_classes.chat.ChatManager
import com.jalnovex.commonappcomponents.main_classes.chat.requests.source.CreateSourceRequest
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.InviteIdParams
import com.jalnovex.commonappcomponents.main_classes.chat.requests.invite.AcceptInviteRequest
import com.jalnovex.commonappcomponents.main_classes.chat.requests.invite.DenyInviteRequest
import com.jalnovex.commonappcomponents.main_classes.chat.requests.invite.InviteUsersRequest
import com.jalnovex.commonappcomponents.main_classes.chat.requests.source.DeleteSourceRequest
import com.jalnovex.commonappcomponents.main_classes.chat.requests.source.SourceLeaveRequest
import com.jalnovex.commonappcomponents.main_classes.chat.requests.user.UpdateAvatarRequest
import com.jalnovex.commonappcomponents.main_classes.constants.Anims
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.colorFromRes
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.events.AppEvent
import com.jalnovex.commonappcomponents.main_classes.events.BadjesChangeEvent
import com.jalnovex.commonappcomponents.main_classes.events.UploadCompleteEvent
import com.jalnovex.commonappcomponents.main_classes.managers.BadjesManager
import com.jalnovex.commonappcomponents.main_classes.managers.ChatNotificationsManager
import com.jalnovex.commonappcomponents.main_classes.managers.LoginManager
import com.jalnovex.commonappcomponents.main_classes.managers.PlansPurchaseManager
import com.jalnovex.commonappcomponents.main_classes.managers.ShowInputNumberManager
import com.jalnovex.commonappcomponents.main_classes.managers.UploadManager
import com.jalnovex.commonappcomponents.main_classes.managers.UserReviewManager
import com.jalnovex.commonappcomponents.main_classes.model.ForwardingApplicationDestination
import com.jalnovex.commonappcomponents.main_classes.model.SupportTicket
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.model.VoicemailMessage
import com.jalnovex.commonappcomponents.main_classes.model.chats.Source
import com.jalnovex.commonappcomponents.main_classes.model.chats.SourceType
import com.jalnovex.commonappcomponents.main_classes.realm.ContactsRealm
import com.jalnovex.commonappcomponents.main_classes.realm.SourcesRealm
import com.jalnovex.commonappcomponents.main_classes.realm.UsersRealm
import com.jalnovex.commonappcomponents.main_classes.chat.requests.user.SearchUserRequest
import com.jalnovex.commonappcomponents.main_classes.managers.SipImMessagesManager
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.AlertDialogController
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.InputTaskInfoDialogController
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.PickerAlertDialogController
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.PopupDialog
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.CallForwardingFragment
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.CallsFragment
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.CalleeFragment
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.ChatsFragment
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.EditProfileFragment
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.ExtrasFragment
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.FAQFragment
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.NewContactFragment
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.SupportFragment
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.UserProfileFragment
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.VoicemailFragment
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.base.DisplayCallCostFragment
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.base.UpdateUserDataFragment
import com.jalnovex.commonappcomponents.main_classes.ui.tools.OptionsMenuController
import com.jalnovex.commonappcomponents.main_classes.ui.tools.OptionsMenuController.OptionsItem
import com.jalnovex.commonappcomponents.main_classes.ui.tools.SearchingFragment
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.placeInActivity
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.main.MainView
import com.jalnovex.commonappcomponents.main_classes.utils.AppUtils
import com.jalnovex.commonappcomponents.main_classes.utils.ContactUtils
import com.jalnovex.commonappcomponents.main_classes.utils.DeleteSmsUtil
import com.jalnovex.commonappcomponents.main_classes.utils.FragmentsOpenHelper
import com.jalnovex.commonappcomponents.main_classes.utils.Logger
import com.jalnovex.commonappcomponents.main_classes.utils.Utils
import com.jalnovex.commonappcomponents.main_classes.utils.ValidatePhoneStateManager
import com.jalnovex.commonappcomponents.main_classes.utils.ViewUtils
import com.jalnovex.commonappcomponents.main_classes.utils.XiaomiUtilities
import com.jalnovex.commonappcomponents.main_classes.utils.flow.PhoneValidationFlow2
import com.jalnovex.commonappcomponents.main_classes.utils.permissions.PermissionRequest
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import ru.ixrobex.alexangan.zvonilka.ui.fragments.CallRecordingsFragment
import ru.ixrobex.alexangan.zvonilka.ui.fragments.ContactsFragment
import java.io.File
import java.util.HashMap
import java.util.UUID

class MainActivity : BaseListenLoginStateActivity() {

    /**
     * Set only by CreateTaskAction and cleared by the new-chat button. onActivityResult reads its
     * task name, description and deadline, so null here means a plain chat with an empty name and
     * description and no deadline.
     */
    var inputTaskInfoDialogController: InputTaskInfoDialogController? = null

    /**
     * Created in onCreate around the FAB. The chat and call tab openers use it to swap the FAB
     * icon, so it must exist before any tab opens.
     */
    private var fabIconManager: FabIconManager? = null
    private lateinit var mainView: MainView
    /**
     * Kept from the number dialog until the SetSettingsTask reply, so onApiResultSuccess and
     * onApiResultError can report the outcome to the same flow.
     */
    private var phoneValidation: PhoneValidationFlow2? = null
    /**
     * Replaces tab fragments in the inner holder under the bottom bar, while fragmentsOpenHelper
     * pushes full pages into the main container.
     */
    private var innerFragmentsOpenHelper: FragmentsOpenHelper? = null
    private var fragmentManager: FragmentManager? = null

    /**
     * Starts at -1, so the first selection made in onCreate always passes the listener's check.
     * The tab openers set it before they touch selectedItemId, which stops the listener from
     * reopening the same tab.
     */
    private var currentSelectedNavigationItemId = -1
    /**
     * The fragment returned by openSelectChats. It is removed by hand when a chat is picked as the
     * share target.
     */
    private var shareChatsFragment: ChatsFragment? = null
    private val bottomNavigationView: BottomNavigationView
        get() = mainView.bottomNavigation

    val fabCallNewContact: FloatingActionButton
        get() = mainView.floatingActionButton

    /**
     * Random id of the avatar upload in flight. onEvent treats an UploadCompleteEvent as the
     * avatar only when its id matches this one.
     */
    private var updloadingAvatarId: String? = null

    /**
     * Built when the field is initialised, with this activity. Extras, free minutes, SMS, mobile
     * data and addons all go through it, and it sees every successful API result before the other
     * branches.
     */
    private val plansManager = PlansPurchaseManager(this)

    /**
     * The main view must be placed and both helpers built before the navigation listener or any
     * tab opener runs, since those read fabIconManager and innerFragmentsOpenHelper.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainView = MainView(this)
        mainView.placeInActivity(this)

        fragmentManager = supportFragmentManager
        // контейнер основных фрагментов
        fragmentsOpenHelper = FragmentsOpenHelper(supportFragmentManager, MainView.MAIN_ID)
        fabIconManager = FabIconManager(fabCallNewContact)
        // контейнер вкладок нижней навигации
        innerFragmentsOpenHelper = FragmentsOpenHelper(supportFragmentManager, MainView.INNER_HOLDER_ID)

        // Tapping the tab that is already current does nothing. Returning true keeps the tapped
        // item shown as selected.
        bottomNavigationView.setOnNavigationItemSelectedListener { item ->
            if (item.itemId != currentSelectedNavigationItemId) {
                when(item.itemId) {
                    MainView.CHATS_ID -> openChatsFragment()
                    MainView.CALLS_ID -> openCallsFragment()
                    MainView.PROFILE_ID -> openUserProfileFragment()
                }
            }
            true
        }
        // Picks the starting tab from what the inner holder already holds. Setting selectedItemId
        // fires the listener above. With currentSelectedNavigationItemId at -1, CALLS_ID opens
        // CallsFragment; its own selectedItemId assignment fires the listener again, but that call
        // is skipped because the id now matches. If the holder shows a tab other than the profile,
        // nothing is selected here.
        val profileFragment = supportFragmentManager.findFragmentById(MainView.INNER_HOLDER_ID)
        if (profileFragment == null) {
            bottomNavigationView.selectedItemId = MainView.CALLS_ID
        } else if (profileFragment.tag == UserProfileFragment::class.java.name) {
            bottomNavigationView.selectedItemId = MainView.PROFILE_ID
        }


        val intent = intent
        // Also runs on first launch, so the same extras act the same at a fresh start and in
        // onNewIntent.
        handleIntent(intent)

        // The lock-screen permission prompt shows at most once per install; see checkXiaomi.
        checkXiaomi()
        // Login starts only when the launching intent set MAKE_LOGIN_KEY to true. Otherwise the
        // current session is kept.
        if (intent.getBooleanExtra(MAKE_LOGIN_KEY, false)) {
            LoginManager.makeLogin()
        }
    }

    override fun onStart() {
        super.onStart()
        Logger.d(TAG, "activity on start")
        // Keeps the companion flag sIsInBackground in step with visibility; onStop sets it back to
        // true.
        setIsInBackground(false)
        val request = PermissionRequest(Manifest.permission.READ_CONTACTS,
            java.lang.String.format(R.string.contacts_permission_explanation.stringFromRes(),
                R.string.app_name.stringFromRes(),
                R.string.app_name.stringFromRes()))
        // Contacts permission is checked on every start; once granted, contacts and settings load.
        permissions.checkPermission(request, OnStartAction)
        // The microphone carries a call's voice and records voice messages; asked after the contacts.
        permissions.checkPermission(PermissionRequest(Manifest.permission.RECORD_AUDIO,
            java.lang.String.format(R.string.microphone_permission_explanation.stringFromRes(),
                R.string.app_name.stringFromRes())))
    }

    override fun onResume() {
        super.onResume()

        // The validation screen opens again on every resume while the state stays
        // NEED_TO_VALIDATE. The review manager is asked only when the state is anything else.
        if (ValidatePhoneStateManager.instance.state === ValidatePhoneStateManager.ValidateNumberState.NEED_TO_VALIDATE) {
            val user = UserStore.instance
            Utils.openPhoneValidation(this, R.string.enter_phone_number.stringFromRes(), user.ownNumber, user.extensionId, user.sipPassword)
        } else {
            UserReviewManager.instance.onMainActivityResume(this)
        }
        // Badges are refreshed on each resume as well as on every BadjesChangeEvent.
        manageBadges()
    }

    override fun onStop() {
        super.onStop()
        Logger.d(TAG, "activity on stop")
        setIsInBackground(true)
    }

    /**
     * Extras of a later intent are handled the same way as at creation. The activity's stored
     * intent is not replaced here.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        handleIntent(intent)
    }

    /**
     * Checks run in a fixed order and only the first match acts: open chats, open profile, share
     * into a chat, then a number to open. checkOpenShareChats is reached only when the first two
     * checks are false, so openChatToShare is reassigned only in that case.
     */
    private fun handleIntent(intent: Intent) {
        if (checkOpenChats(intent)) {
            // A missing source-id extra reads as 0, which handleOpenChatIntent treats as a request
            // to show the chats tab only.
            handleOpenChatIntent(intent.getLongExtra("source-id", 0))
        } else if (checkOpenProfile(intent)) {
            openUserProfileFragment()
        } else if (checkOpenShareChats(intent)) {
            openSelectChats()
        } else {
            maybeOpenContact(intent)
        }
    }

    private fun checkOpenChats(intent: Intent?): Boolean {
        return intent != null && intent.getBooleanExtra(OPEN_CHATS_KEY, false)
    }

    private fun checkOpenProfile(intent: Intent?): Boolean {
        return intent != null && intent.getBooleanExtra(OPEN_PROFILE_KEY, false)
    }

    private fun checkOpenShareChats(intent: Intent?): Boolean {
        // Side effect: stores the flag that onUserOpenSourceEnvoked later reads to decide whether
        // a tapped chat is the share target.
        openChatToShare = intent != null && intent.getBooleanExtra(OPEN_SHARE_CHATS, false)
        return openChatToShare
    }

    /**
     * The number is used as both callee and display number. A missing contact extra gives -1. An
     * empty or absent number leaves the current screen unchanged.
     */
    private fun maybeOpenContact(intent: Intent) {
        val numberToOpen = intent.getStringExtra(OPEN_NUMBER_KEY)
        val contactId = intent.getLongExtra(OPEN_CONTACT_KEY, -1)
        if (!TextUtils.isEmpty(numberToOpen)) {
            openCalleeFragment(numberToOpen!!, numberToOpen, contactId)
        }
    }

    private fun handleOpenChatIntent(sourceId: Long) {
        openChatsFragment()
        if (sourceId != 0L) {
            OneChatActivity.start(this, sourceId)
        }
    }

    /**
     * contactsMode is not passed on. The contacts page is pushed into the main container with
     * slide animations.
     */
    override fun openAllContactsFragment(contactsMode: ContactsRealm.ContactsMode?) {
        val fragment = ContactsFragment()
        fragmentsOpenHelper?.replaceFragment(fragment, true, false, false, Anims.slide_right, Anims.slide_left)
    }

    override fun openChatsFragment() {
        openChats()
    }

    /**
     * Order matters: currentSelectedNavigationItemId is set first, so the selectedItemId
     * assignment after it fires the listener without reopening chats. The FAB gets the chat icon
     * and the new-chat menu.
     */
    private fun openChats() {
        currentSelectedNavigationItemId = MainView.CHATS_ID
        bottomNavigationView.selectedItemId = MainView.CHATS_ID
        fabIconManager!!.setNewImage(Images.chat_icon_fab)
        fabCallNewContact.setOnClickListener(mOnNewChatClickListener)
        val chatsFragment = ChatsFragment.create()
        innerFragmentsOpenHelper?.replaceFragment(chatsFragment, true, false, true, 0, 0)
    }

    /**
     * Same pattern as openChats, but the FAB shows the dialpad icon and opens the new-contact
     * page.
     */
    override fun openCallsFragment() {
        currentSelectedNavigationItemId = MainView.CALLS_ID
        bottomNavigationView.selectedItemId = MainView.CALLS_ID
        fabIconManager!!.setNewImage(Images.dialpad_icon_fab)
        fabCallNewContact.setOnClickListener(mOnNewCallClickListener)
        val fragment = CallsFragment()
        innerFragmentsOpenHelper?.replaceFragment(fragment, true, false, true, 0, 0)
    }

    /**
     * Besides switching tabs, this pops every back-stack entry, hides the keyboard and the FAB,
     * and asks for the balance. The CheckBalanceTask reply reaches the profile through
     * updateBalance in onApiResultSuccess.
     */
    override fun openUserProfileFragment() {
        currentSelectedNavigationItemId = MainView.PROFILE_ID
        bottomNavigationView.selectedItemId = MainView.PROFILE_ID
        Logger.d(TAG, "openUserProfileFragment")
        ViewUtils.hideSoftKeyboard(this)
        clearBackstack()
        checkBalance()
        fabCallNewContact.hide()
        val settingsFragment = UserProfileFragment()
        innerFragmentsOpenHelper?.replaceFragment(settingsFragment, true, false, true, 0, 0)
    }

    /**
     * Hides the FAB while the new-contact page covers the screen; showFab brings it back.
     */
    private val mOnNewCallClickListener = View.OnClickListener {
        fabCallNewContact.hide()
        openNewContactFragment()
    }

    /**
     * Offers three ways to start a conversation. A group chat goes through member picking and
     * onActivityResult. An anonymous chat is created at once with no invitees, an empty name and
     * description and no deadline. A task first asks for task details in CreateTaskAction.
     */
    private val mOnNewChatClickListener = View.OnClickListener {
        // Cleared so that a group chat created later does not reuse the name, description and
        // deadline from an earlier task dialog.
        inputTaskInfoDialogController = null

        val optionsArray: Array<OptionsItem> = arrayOf(
            OptionsItem(R.string.new_chat.stringFromRes()) {
                createSourceOfType = SourceType.group
                openInviteMembersActivity()
            },
            OptionsItem(R.string.new_anonymous_chat.stringFromRes()) {
                // The progress dialog stays up until the CreateSourceRequest reply arrives in
                // createSourceAndInvite.
                showProgressDialog()
                createSourceAndInvite(emptyArray<Long>(), SourceType.anonymous, "", "", null)
            },
            OptionsItem(R.string.new_task.stringFromRes(), action = CreateTaskAction(this))
        )
        OptionsMenuController(this, optionsArray).show()
    }

    override fun openEditProfileFragment() {
        fabCallNewContact.hide()
        val fragment = EditProfileFragment()
        fragmentsOpenHelper?.replaceFragment(fragment, true, false, false, Anims.slide_right, Anims.slide_left)
    }

    /**
     * Opening support also starts GetTicketsTask. The list reaches SupportFragment through
     * onApiResultSuccess, which finds it by its class-name tag.
     */
    override fun openSupportFragment() {
        fabCallNewContact.hide()
        val fragment = SupportFragment()
        fragmentsOpenHelper?.replaceFragment(fragment, true, false, false, Anims.slide_right, Anims.slide_left)
        fetchTickets()
    }

    override fun openExtrasFragment() {
        // Without a company domain the Extras page does not open and the tap is ignored.
        if (UserStore.instance.companyDomain.isEmpty()) {
            return
        }
        fabCallNewContact.hide()
        val fragment = ExtrasFragment()
        fragmentsOpenHelper?.replaceFragment(fragment, true, false, false, Anims.slide_right, Anims.slide_left)
        // The answer comes back through onApiResultSuccess, which passes every result to
        // plansManager first.
        plansManager.requestGroups()
    }

    /**
     * sipIm sources are deleted on the device by DeleteSmsUtil, with no server request. For other
     * sources, an admin user deletes the source on the server and any other user leaves it. A
     * progress dialog shows until the reply arrives.
     */
    override fun onDeleteSourceEnvoked(source: Source) {
        if (source != null) {
            val sourceId = source.id
            val sourceType = source.sourceType
            if (source.sourceType === SourceType.sipIm) {
                DeleteSmsUtil().deleteOneSmsSource(source)
            } else {
                showProgressDialog();
                if (source.isMyUserAdmin) {
                    DeleteSourceRequest(sourceId, sourceType).send {_ -> hideProgressDialog()}
                } else {
                    SourceLeaveRequest(sourceId).send {_ -> hideProgressDialog()}
                }
            }
        }
    }

    /**
     * In share mode the first tapped chat is the share target. The flag is cleared at once, so
     * later taps open chats normally.
     */
    override fun onUserOpenSourceEnvoked(source: Source) {
        if (openChatToShare) {
            openChatToShare = false
            if (source != null) {
                val fragment = shareChatsFragment
                if (fragment != null) {
                    // The picker fragment is removed by hand. The back press and the chat start
                    // are then posted through C.appHandler, so they run after this method returns.
                    supportFragmentManager.beginTransaction().remove(fragment).commit()

                    val handler = C.appHandler
                    handler!!.post {
                        // Calls the base handler directly, so MainActivity's own onBackPressed,
                        // with its SearchingFragment and finish checks, is skipped.
                        super@MainActivity.onBackPressed()

                        // Passes true as a third argument, unlike the plain chat opens elsewhere
                        // in this class.
                        OneChatActivity.start(this@MainActivity, source.id, true)
                    }
                }
            }
        } else {
            super.onUserOpenSourceEnvoked(source)
        }
    }

    /**
     * No FAQ page opens when the user has no learn-more link.
     */
    override fun onUserFAQEnvoked() {
        if (UserStore.instance.learnMoreLink.isEmpty()) {
            return
        }
        val fragment = FAQFragment()
        fragmentsOpenHelper?.replaceFragment(fragment, true, false, false, Anims.slide_right, Anims.slide_left)
    }

    /**
     * Starts a two-step chain. GetUuidTask runs first; onApiResultSuccess then starts
     * GetProvisioningTask with the returned uuid, and the URL from that reply is opened in a
     * viewer.
     */
    override fun onUserProvisioningEnvoked() = GetUuidAction(this).invoke()

    /**
     * Called from the Extras page and from PickerAlertListener after the user confirms an amount.
     * Nothing is sent without a company domain. Success refreshes the owned items and shows a
     * confirmation; an error that is not NETWORK_UNREACHABLE shows an alert instead.
     */
    override fun onUserTopupEnvoked(amount: String) {
        val currentUser = UserStore.instance
        if (!TextUtils.isEmpty(currentUser.companyDomain)) {
            showProgressDialog()
            TopUpTask(object : TaskCallbackAdapter() {
                override fun onPostExecute(result: TaskResult?) {
                    hideProgressDialog()
                }
            }, currentUser.extensionId, currentUser.sipUser, currentUser.sipPassword, amount, currentUser.companyDomain).execute()
        }
    }

    override fun onUserFreeMinutesEnvoked() {
        plansManager.freeMinutesEnvoked()
    }

    /**
     * First step of funding the account: fetches the allowed amounts, which onApiResultSuccess
     * turns into a picker handled by PickerAlertListener.
     */
    override fun onUserCreditLimitEnvoked() {
        showProgressDialog()
        GetReplenishBalanceAmountsTask(object : TaskCallbackAdapter() {
            override fun onPostExecute(result: TaskResult?) {
                hideProgressDialog()
            }
        }, UserStore.instance.extensionId, UserStore.instance.companyDomain).execute()
    }

    override fun onUserSmsPlansEnvoked() {
        plansManager.smsEnvoked()
    }

    override fun onUserMobileDataEnvoked() {
        plansManager.mobileDataEnvoked()
    }

    /**
     * Only the name argument is filled; the other setting arguments are null. On success,
     * onApiResultSuccess refreshes the display name in the profile pages when the task's
     * mDisplayName is set.
     */
    override fun onUserChangeNameEnvoked(newName: String) {
        val user = UserStore.instance
        showProgressDialog()
        SetSettingsTask(object : TaskCallbackAdapter() {
            override fun onPostExecute(result: TaskResult?) {
                hideProgressDialog()
            }
        }, user.extensionId.toString(), user.sipPassword, newName, null, null, null).execute()
    }

    /**
     * Nothing happens without a resource token. The work is posted through C.appHandler, and a
     * fresh UUID is stored before the upload starts, so onEvent can tell this upload's completion
     * from any other.
     */
    override fun onUserChangeAvatarEnvoked(path: String) {
        if (UserStore.instance.resourceToken.isNotEmpty()) {
            val handler = C.appHandler
            handler!!.post(Runnable {
                val filePath = path ?: ""
                val file = File(filePath)
                // Each attempt gets a new id, so a late event from an earlier avatar upload no
                // longer matches.
                updloadingAvatarId = UUID.randomUUID().toString()
                showProgressDialog()
                UploadManager.instance.makeUpload(file, updloadingAvatarId!!, UploadManager.UploadType.avatar)
            })
        }
    }

    /**
     * Asks for the new number, then hands it to PhoneValidationFlow2. ChangeNumberListener sends
     * the code together with the number, and onApiResultSuccess or onApiResultError closes the
     * flow.
     */
    override fun onUserChangeNumberEnvoked() {
        PopupDialog(this, null, null, null, null,
            PopupDialog.InputPhoneNumberParams("OK") { newNumberInputted ->
                val user = UserStore.instance
                phoneValidation = PhoneValidationFlow2(this@MainActivity,
                    newNumberInputted,
                    null,
                    null,
                    null,
                    ChangeNumberListener(this@MainActivity, user, newNumberInputted))
                phoneValidation?.startValidation()
        }).show()
    }

    /**
     * Any action other than the literal "accept" denies the invite. A deny always clears the
     * source's notification. An accept clears it and opens the chat only when the reply is
     * InviteIdParams.
     */
    override fun onInviteActionEnvoked(inviteId: Long, sourceId: Long, action: String) {
        showProgressDialog()
        if (action == "accept") {
            AcceptInviteRequest(inviteId).send { returnObject ->
                hideProgressDialog()

                if (returnObject is InviteIdParams) {
                    ChatNotificationsManager.instance!!.cancelNotification(sourceId)
                    val sourcesRealm = SourcesRealm.instance
                    // The source may not be stored yet when the accept reply arrives. In that case
                    // a one-time listener waits for a source with this id and opens it when it is
                    // created.
                    if (sourcesRealm.getSourceById(sourceId) != null) {
                        OneChatActivity.start(this@MainActivity, sourceId)
                    } else {
                        ChatManager.mSourceCreationListener = ChatManager.SourceCreationListener(OneChatOpenAction(sourceId, this@MainActivity))
                    }
                }
            }
        } else {
            DenyInviteRequest(inviteId).send {
                hideProgressDialog()
                ChatNotificationsManager.instance!!.cancelNotification(sourceId)
            }
        }
    }

    /**
     * On success the flag is copied into UserStore. On failure UserStore is left as it was and the
     * profile options list is refreshed.
     */
    override fun onUserReceiveCallsSettingEnvoked(receiveCalls: Boolean) {
        val user = UserStore.instance
        showProgressDialog()
        SetSettingsTask(object : TaskCallbackAdapter() {
            override fun onPostExecute(result: TaskResult?) {
                hideProgressDialog()
            }
        }, user.extensionId.toString(), user.sipPassword, null, receiveCalls, null, null).execute()
    }

    /**
     * Handled like receive calls. On success the new bypass value is also passed to
     * CallsService.sipLib.
     */
    override fun onUserBypassMediaSettingEnvoked(bypassMedia: Boolean) {
        val user = UserStore.instance
        showProgressDialog()
        SetSettingsTask(object : TaskCallbackAdapter() {
            override fun onPostExecute(result: TaskResult?) {
                hideProgressDialog()
            }
        }, user.extensionId.toString(), user.sipPassword, null, null, null, bypassMedia).execute()
    }

    // The caller-ID picker answers only this request, not the GetDidTask of another screen.
    private var callerIdTask: GetDidTask? = null

    /**
     * The task is stored so onApiResultSuccess can compare by identity. Each call replaces the
     * stored task, so only the newest request opens the picker.
     */
    override fun onCallerIdEnvoked() {
        val user = UserStore.instance
        showProgressDialog()
        callerIdTask = GetDidTask(object : TaskCallbackAdapter() {
            override fun onPostExecute(result: TaskResult?) {
                hideProgressDialog()
            }
        }, user.extensionId, user.sipPassword)
        callerIdTask!!.execute()
    }

    /**
     * The forwarding page is pushed before the settings arrive. The reply fills it through
     * updateOptionsStatus once onApiResultSuccess finds it by tag.
     */
    override fun onUserCallForwardingEnvoked() {
        val fragment = CallForwardingFragment()
        fragmentsOpenHelper?.replaceFragment(fragment, true, false, false, Anims.slide_right, Anims.slide_left)

        val user = UserStore.instance
        showProgressDialog()
        GetCallForwardingSettingsTask(object : TaskCallbackAdapter() {
            override fun onPostExecute(result: TaskResult?) {
                hideProgressDialog()
            }
        }, user.extensionId, user.sipPassword).execute()
    }

    /**
     * Add, edit and delete end the same way: on success GetCallForwardingSettingsTask runs again,
     * so the page shows what the server now holds.
     */
    override fun onUserCallForwardingSetEnvoked(rulesSet: HashMap<AddForwardingRuleActivity.CallForwardOption, ForwardingApplicationDestination>) {
        showProgressDialog()
        AddCallForwardingRuleTask(object : TaskCallbackAdapter() {
            override fun onPostExecute(result: TaskResult?) {
                hideProgressDialog()
            }
        }, rulesSet).execute()
    }

    override fun onUserCallForwardingEditEnvoked(rulesSet: HashMap<AddForwardingRuleActivity.CallForwardOption, ForwardingApplicationDestination>,
                                                 id: String, enabled: Boolean) {
        showProgressDialog()
        EditForwardingRuleTask(object : TaskCallbackAdapter() {
            override fun onPostExecute(result: TaskResult?) {
                hideProgressDialog()
            }
        }, rulesSet, enabled, id).execute()
    }

    /**
     * Precondition: forwardingId is non-null, because it is passed with !!.
     */
    override fun onUserCallForwardingDeleteEnvoked(forwardingId: String?) {
        val user = UserStore.instance
        showProgressDialog()
        DeleteForwardingRuleTask(object : TaskCallbackAdapter() {
            override fun onPostExecute(result: TaskResult?) {
                hideProgressDialog()
            }
        }, user.extensionId.toString(), user.sipPassword, forwardingId!!).execute()
    }

    /**
     * The base class handles the ticket first, then it is sent. On success fetchTickets runs, so
     * the list reloads.
     */
    override fun onUserNewSupportTicketCreated(supportTicket: SupportTicket) {
        super.onUserNewSupportTicketCreated(supportTicket)
        val user = UserStore.instance
        showProgressDialog()
        AddTicketTask(object : TaskCallbackAdapter() {
            override fun onPostExecute(result: TaskResult?) {
                hideProgressDialog()
            }

        }, user.extensionId.toString(), user.sipPassword, supportTicket).execute()
    }

    override fun onUserCallRecordingsEnvoked() {
        val fragment = CallRecordingsFragment.create(false)
        fragmentsOpenHelper?.replaceFragment(fragment, true, false, false, Anims.slide_right, Anims.slide_left)
    }

    /**
     * Sent with no callback and no progress dialog. The rate is shown only if a
     * DisplayCallCostFragment is in the main container when the reply arrives.
     */
    override fun fetchRateFor(number: String) {
        val user = UserStore.instance
        CheckRateTask(null, user.extensionId, user.sipPassword, number ?: "").execute()
    }

    override fun checkIfInternalNumber(number: String) {
        // An app user with this login found over chat makes the open contact card treat the number as internal.
        SearchUserRequest(arrayOf(Utils.stringToLong(number))).send { res ->
            if (res is Array<*> && res.isNotEmpty()) (fragmentManager!!.findFragmentById(MainView.MAIN_ID) as? CalleeFragment)?.confirmNumberIsInternal()
        }
    }

    /**
     * initSourceForNumber yields the SMS source for the number, and its id opens the chat screen.
     */
    override fun onUserSmsEnvoked(userNumberToSms: String) {
        OneChatActivity.start(this, SipImMessagesManager.initSourceForNumber(userNumberToSms).id)
    }

    /**
     * Returns without a message when no stored user has that external login. Otherwise a source is
     * created with that one user invited and named after the user's username, then opened.
     */
    override fun onInviteToChatEnvoked(displayNameToInvite: String, sourceType: SourceType) {
        val user = UsersRealm.instance.getUserByExternalLogin(displayNameToInvite) ?: return
        showProgressDialog()
        createSourceAndInvite(arrayOf(user.id), sourceType, user.username, "", null)
    }

    /**
     * The voicemail list is delivered in onApiResultSuccess to the VoicemailFragment found by its
     * tag.
     */
    override fun onUserVoicemailEnvoked() {
        fetchVoicemail()
        fragmentsOpenHelper?.replaceFragment(VoicemailFragment(), true, false, false, Anims.slide_right, Anims.slide_left)
    }

    /**
     * Listen plays the message in the open VoicemailFragment, found by tag. Delete shows a
     * progress dialog, and a successful delete reloads the list through fetchVoicemail.
     */
    override fun onUserSelectedVoicemail(voicemailMessage: VoicemailMessage) {
        OptionsMenuController(this, arrayOf(
            OptionsItem(R.string.listen.stringFromRes()) {
                val voicemailFragment = supportFragmentManager.findFragmentByTag(VoicemailFragment::class.java.name)
                if (voicemailFragment is VoicemailFragment) {
                    voicemailFragment.playVoicemail(voicemailMessage)
                }
            },
            OptionsItem(R.string.delete.stringFromRes(), true) {
                showProgressDialog()
                DeleteVoicemailTask(object : TaskCallbackAdapter() {
                    override fun onPostExecute(result: TaskResult?) {
                        hideProgressDialog()
                    }
                }, voicemailMessage.voicemail_id).execute()
            }
        )).show()
    }

    /**
     * Public, so other code can also trigger a reload, as the AddTicketTask success branch does.
     * Each call shows a progress dialog that the task callback hides.
     */
    fun fetchTickets() {
        val user = UserStore.instance
        showProgressDialog()
        GetTicketsTask(object : TaskCallbackAdapter() {
            override fun onPostExecute(result: TaskResult?) {
                hideProgressDialog()
            }
        }, user.extensionId, user.sipPassword).execute()
    }

    fun fetchVoicemail() {
        showProgressDialog()
        GetVoicemailTask(object : TaskCallbackAdapter() {
            override fun onPostExecute(result: TaskResult?) {
                hideProgressDialog()
            }
        }).execute()
    }

    /**
     * Pushes the contact card for a number; contactId is -1 when it comes from a bare number
     * extra.
     */
    override fun openCalleeFragment(calleeNumber: String?, displayNumber: String?, contactId: Long) {
        fragmentsOpenHelper?.replaceFragment(CalleeFragment.newInstance(calleeNumber, displayNumber, contactId), true, false, false, Anims.slide_right, Anims.slide_left)
    }

    /** Signs out: ends calls, leaves the chat and SIP servers, forgets the account and opens the login-type screen. */
    override fun logout(reason: String?) {
        EventBus.getDefault().post(AppEvent(AppEvent.LOGOUT))
        ChatManager.disconnect()
        CallsService.start(this, CallsService.StartServiceCommand.UNREGISTER_DELETE_ACCOUNT)
        UserStore.instance.clear()
        reason?.let { Toast.makeText(this, it, Toast.LENGTH_LONG).show() }
        // NEW_TASK together with CLEAR_TASK removes every activity of the task, so back cannot
        // return to the signed-in screens; finish also ends this one.
        startActivity(Intent(this, SelectLoginTypeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }

    /**
     * Slides up over the tabs, unlike the side-sliding pages above.
     */
    override fun openNewContactFragment() {
        val newContactFragment = NewContactFragment()
        fragmentsOpenHelper?.replaceFragment(newContactFragment, true, false, false, Anims.slide_up, Anims.slide_down)
    }

    /**
     * The mode is NEW_CHAT for a group and NEW_TASK for any other type, so createSourceOfType must
     * be set first. The user's own SIP number is left out of the pick list. The reply arrives in
     * onActivityResult under PICK_SIP_NUMBERS_REQUEST_CODE.
     */
    fun openInviteMembersActivity() {
        val intent = Intent(this, InviteMembersToChatActivity::class.java)
        val inviteMode = if (createSourceOfType === SourceType.group) InviteMembersToChatActivity.InviteMode.NEW_CHAT else InviteMembersToChatActivity.InviteMode.NEW_TASK
        intent.putExtra("invite-mode-key", inviteMode)
        intent.putExtra("exclude_sip_numbers_key", arrayOf(UserStore.instance.sipUser))
        startActivityForResult(intent, PICK_SIP_NUMBERS_REQUEST_CODE)
    }

    /**
     * Chosen before member picking. onActivityResult passes it to createSourceAndInvite through
     * !!, so it must be set by then.
     */
    var createSourceOfType: SourceType? = null

    /**
     * Keeps the share picker so onUserOpenSourceEnvoked can remove it when a chat is picked.
     */
    override fun openSelectChats() = super.openSelectChats().also { shareChatsFragment = it }

    /**
     * Pressing back always ends share mode. A SearchingFragment in either container may take the
     * press first. With no page in the main container the activity finishes instead of popping,
     * and any exception from the default handling is dropped.
     */
    override fun onBackPressed() {
        openChatToShare = false
        val mainFragmentContainer = fragmentManager!!.findFragmentById(MainView.MAIN_ID)
        val profileContainerFragment = fragmentManager!!.findFragmentById(MainView.INNER_HOLDER_ID)

        if (mainFragmentContainer is SearchingFragment && mainFragmentContainer.handleBackPress()
            || profileContainerFragment is SearchingFragment && profileContainerFragment.handleBackPress()) {
            return
        }
        if (mainFragmentContainer == null) {
            finish()
            return
        }
        try {
            super.onBackPressed()
        } catch (ignore: Exception) {

        }
    }

    /**
     * Receives EventBus posts of any type; only upload completions and badge changes are acted on.
     */
    @Subscribe
    fun onEvent(event: Any?) {
        when(event) {
            is UploadCompleteEvent -> {
                val id = event.id
                val fieldId = event.fileId
                // Example: stored upload id "a1", event id "a1" and fileId 7 send
                // UpdateAvatarRequest(7). An empty id, a different id or a negative fileId only
                // closes the progress dialog.
                if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(updloadingAvatarId) && updloadingAvatarId == id && fieldId >= 0) {
                    UpdateAvatarRequest(fieldId).send { _ -> hideProgressDialog() }
                } else {
                    hideProgressDialog()
                }
            }
            is BadjesChangeEvent -> {
                // Refreshes the tab badges and passes the event to the profile page if it is
                // attached.
                manageBadges()
                val fragment = supportFragmentManager.findFragmentByTag(UserProfileFragment::class.java.name)
                if (fragment is UserProfileFragment) {
                    fragment.onBadjesChangedEvent(event)
                }
            }
        }
    }

    /**
     * Only RESULT_OK replies are handled; a cancelled pick does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when(requestCode) {
                // A picked number opens its SMS chat.
                PICK_NUMBER_REQUEST_CODE -> {
                    if (data != null) {
                        val pickedNumber = data.getStringExtra("picked-number")
                        if (pickedNumber != null) {
                            Logger.d(TAG, "picked number $pickedNumber")
                            onUserSmsEnvoked(pickedNumber)
                        }
                    }
                }
                // SIP numbers are turned into stored user ids, and numbers with no stored user are
                // skipped. An empty pick still creates the source, with no invitees. The task
                // name, description and deadline come from the task dialog when one is set, and
                // are otherwise empty strings and no deadline.
                PICK_SIP_NUMBERS_REQUEST_CODE -> {
                    val selectedSipNumbers = data!!.getStringArrayExtra("sip-numbers-to-invite-key") ?: emptyArray()
                    val selectedUserIds = ArrayList<Long>()
                    if (selectedSipNumbers.isNotEmpty()) {
                        val selectedUsers = UsersRealm.instance.getUsers(selectedSipNumbers)
                        if (selectedUsers.size > 0) {
                            for (user in selectedUsers) {
                                selectedUserIds.add(user!!.id)
                            }
                        }
                    }
                    showProgressDialog()
                    createSourceAndInvite(
                        selectedUserIds.toTypedArray(),
                        createSourceOfType!!, inputTaskInfoDialogController?.taskName ?:"",
                        inputTaskInfoDialogController?.taskDescription ?: "",
                        inputTaskInfoDialogController?.taskDeadline)
                }
            }
        }
    }

    /**
     * popBackStack is called once for each entry counted at the start, so every entry present at
     * that moment is popped.
     */
    private fun clearBackstack() {
        val backStackCount = fragmentManager!!.backStackEntryCount
        if (backStackCount > 0) {
            for (i in 0 until backStackCount) {
                fragmentManager!!.popBackStack()
            }
        }
    }

    /**
     * Central handler for successful task results. plansManager sees every result first. Then
     * exactly one branch runs, chosen by the task's type in this order. Any task type not matched
     * falls to the last branch, which acts on SetSettingsTask and CheckBalanceTask.
     */
    override fun onApiResultSuccess(task: BaseApiTask, response: NetworkResponse) {
        plansManager.onApiResultSuccess(task, response)
        // Any purchase-style task refreshes the owned items and shows the funding confirmation.
        if (task is TopUpTask || task is AppendAddonTask || task is UpgradeServiceTask || task is TopupEsimTask) {
            plansManager.requestMyItems(false)
            AlertDialogController(this, null, R.string.fund_account_confirmation.stringFromRes(),
                arrayOf(AlertDialogController.AlertAction("OK") {}), null).show()
        } else if (task is CheckRateTask) {
            // The rate is shown only when the top page of the main container can display costs.
            // The number stored on the task is passed along with the rate.
            val fragment = fragmentManager!!.findFragmentById(MainView.MAIN_ID)
            if (fragment is DisplayCallCostFragment) {
                val number = task.number
                val rateEntity = response.parsedEntity
                if (rateEntity is CheckRateTask.RateResponseEntity) {
                    fragment.displayCostForNumber(number, rateEntity)
                }
            }
        } else if (task is LoginTask) {
            // Login can change the user's own number, so the profile page refreshes it when
            // present.
            val ownNumber = fragmentManager!!.findFragmentByTag(UserProfileFragment::class.java.name) as UserProfileFragment?
            if (ownNumber != null) {
                ownNumber.updateOwnNumber()
            }
        } else if (task is GetSettingsTask) {
            // After settings load, the Extras page refreshes its payment state and the profile
            // refreshes its options, each only if attached.
            val extrasFragment = fragmentManager!!.findFragmentByTag(ExtrasFragment::class.java.name) as ExtrasFragment?
            if (extrasFragment != null) {
                extrasFragment.managePaymentsAllowed()
            }
            val profileFragment = fragmentManager!!.findFragmentByTag(UserProfileFragment::class.java.name) as UserProfileFragment?
            if (profileFragment != null) {
                profileFragment.updateOptionsList()
            }
        } else if (task is AddCallForwardingRuleTask || task is DeleteForwardingRuleTask || task is EditForwardingRuleTask) {
            // The reload is posted through C.appHandler instead of running inside this callback.
            val handler = C.appHandler
            handler!!.post {
                showProgressDialog()
                val user = UserStore.instance
                GetCallForwardingSettingsTask(object : TaskCallbackAdapter() {
                    override fun onPostExecute(result: TaskResult?) {
                        hideProgressDialog()
                    }
                }, user.extensionId, user.sipPassword).execute()
            }
        } else if (task is GetCallForwardingSettingsTask) {
            val returnObject = response.parsedEntity
            if (returnObject is GetCallForwardingSettingsResponse) {
                val fragment = supportFragmentManager.findFragmentByTag(CallForwardingFragment::class.java.name)
                if (fragment is CallForwardingFragment) {
                    fragment.updateOptionsStatus(returnObject.data)
                }
            }
        } else if (task is GetTicketsTask) {
            val returnObject = response.parsedEntity
            if (returnObject is GetTicketsResponse) {
                val fragment = supportFragmentManager.findFragmentByTag(SupportFragment::class.java.name)
                if (fragment is SupportFragment) {
                    fragment.setTickets(returnObject.data)
                }
            }
        } else if (task is AddTicketTask) {
            // Ticket reload is posted through C.appHandler; if that handler is null, no reload
            // happens.
            val handler = C.appHandler
            handler?.post{ fetchTickets() }
        } else if (task is GetReplenishBalanceAmountsTask) {
            // Example: enums ["10","25"] with currency "EUR" give two picker rows,
            // fund_account_item filled with "10 EUR" and "25 EUR". Null data or null enums ends
            // handling without a picker.
            val obj = response.parsedEntity
            if (obj is GetReplenishAmountsEntity) {
                val balanceAmounts = obj.data?.enums ?: return
                val options = Array(balanceAmounts.size) { i -> String.format(R.string.fund_account_item.stringFromRes(), balanceAmounts[i] + " " + UserStore.instance.currency) }
                PickerAlertDialogController(options, R.string.fund_account_question.stringFromRes(), PickerAlertListener(balanceAmounts, this)).showIn(this)
            }
        } else if (task is GetVoicemailTask) {
            val returnObject = response.parsedEntity
            if (returnObject is GetVoicemailResponse) {
                val voicemailFragment = supportFragmentManager.findFragmentByTag(VoicemailFragment::class.java.name)
                if (voicemailFragment is VoicemailFragment) {
                    voicemailFragment.updateVms(returnObject.data)
                }
            }
        } else if (task is DeleteVoicemailTask) {
            fetchVoicemail()
        } else if (task is GetDidTask && task === callerIdTask) {
            val returnObject = response.parsedEntity
            if (returnObject is GetDIdsResponseEntity) {
                // Stored in the field so the picker callback below reads the same list the options
                // were built from.
                lastDids = returnObject.data

                val autoValue = R.string.auto.stringFromRes()
                val currentDid = UserStore.instance.callerIdNumber
                var defaultPosition = 0 //auto
                if (!UserStore.instance.dynamicCid && currentDid.isNotEmpty()) {
                    // Position 0 is the auto entry, so list positions shift by one. Example:
                    // lastDids ["111","222"], caller id "222" and no dynamic cid give indexOf 1
                    // and default 2. A number not in the list gives -1 + 1 = 0, so auto is
                    // preselected.
                    defaultPosition = lastDids.indexOf(currentDid) + 1
                }

                val values = ArrayList<String>()
                values.add(autoValue)
                values.addAll(lastDids)
                val options = values.toTypedArray()

                PickerAlertDialogController(options, R.string.caller_id.stringFromRes(), object : PickerAlertDialogController.OnPickerAlertSelectedListener {
                    override fun onPickerAlertSelected(position: Int) {
                        val dynamicCid = position == 0
                        // Choosing auto sends dynamicCid true with no number. Any other row sends
                        // that number with dynamicCid false, and on success the last branch copies
                        // both into UserStore.
                        val callerIdNumber = if (dynamicCid) null else lastDids[position - 1]
                        val user = UserStore.instance
                        showProgressDialog()
                        SetSettingsTask(object : TaskCallbackAdapter() {
                            override fun onPostExecute(result: TaskResult?) {
                                hideProgressDialog()
                            }
                        }, user.extensionId.toString(), user.sipPassword,
                            null, null, null, null, null, dynamicCid, callerIdNumber).execute()
                    }
                }, defaultPosition).showIn(this)
            }
        } else if (task is GetUuidTask) {
            // Null data ends the chain without opening anything.
            val uuidResponse = response.parsedEntity
            if (uuidResponse is GetUuidResponse) {
                val uuidData = uuidResponse.data
                if (uuidData != null) {
                    showProgressDialog()
                    GetProvisioningTask(object : TaskCallbackAdapter() {
                        override fun onPostExecute(result: TaskResult?) {
                            hideProgressDialog()
                        }
                    }, uuidData.uuid).execute()
                }
            }
        } else if (task is GetProvisioningTask) {
            // A String entity is taken as the URL, and the substring replacement happens before
            // parsing. An exception from startActivity, such as no app that can view the URL, is
            // dropped.
            val url = response.parsedEntity
            if (url is String) {
                val replacedUrl = if (url.contains("configcallsapp")) url.replace("configcallsapp", "callsappconfig") else url
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(replacedUrl)
                    startActivity(intent)
                } catch (ignore: Exception) {
                }
            }
        } else { //SetSettingsTask && CheckBalanceTask
            // Collects the two pages that show user data; either may be null when not attached,
            // hence the ?. calls below.
            var fragmentArray:Array<UpdateUserDataFragment?> = arrayOfNulls(2)
            val userProfileFragment = fragmentManager!!.findFragmentByTag(UserProfileFragment::class.java.name) as UpdateUserDataFragment?
            fragmentArray[0] = userProfileFragment
            val editProfileFragment = fragmentManager!!.findFragmentByTag(EditProfileFragment::class.java.name) as UpdateUserDataFragment?
            fragmentArray[1] = editProfileFragment
            if (task is SetSettingsTask) {
                if (task.mDisplayName != null) {
                    for (fragment in fragmentArray) {
                        fragment?.updateDisplayName()
                    }
                }
                // The phone change is done. The validation flow is told, both pages redraw the
                // number, and a stored flag is set before contacts are synced with the server.
                if (task.mPhoneNumber != null) {
                    phoneValidation?.validationRequestFinishedOk()
                    val editFragment = fragmentManager!!.findFragmentByTag(EditProfileFragment::class.java.name) as EditProfileFragment?
                    if (editFragment != null) {
                        editFragment.updatePhoneNumber()
                    }
                    val profileFragment = fragmentManager!!.findFragmentByTag(UserProfileFragment::class.java.name) as UserProfileFragment?
                    if (profileFragment != null) {
                        profileFragment.updateOwnNumber()
                    }
                    // commit writes synchronously, so the flag is stored before syncWithServer
                    // starts.
                    val preferences = getSharedPreferences(packageName, Context.MODE_PRIVATE)
                    preferences.edit().putBoolean("need-to-send-notify-on-contacts-sync", true).commit()
                    ContactUtils.instance.syncWithServer()
                }
                // UserStore changes only here, after the server accepted the value.
                if (task.mReceiveCalls != null) {
                    UserStore.instance.receiveCalls = task.mReceiveCalls!!
                }
                if (task.mBypassMedia != null) {
                    UserStore.instance.bypassMedia = task.mBypassMedia!!
                    CallsService.sipLib?.setBypassMedia(UserStore.instance.bypassMedia)
                }
                // A null callerIdNumber becomes an empty string, matching the auto choice.
                if (task.dynamicCid != null) {
                    UserStore.instance.dynamicCid = task.dynamicCid ?: true
                    UserStore.instance.callerIdNumber= task.callerIdNumber ?: ""
                }
            } else if (task is CheckBalanceTask) {
                for (fragment in fragmentArray) {
                    fragment?.updateBalance()
                }
            }
        }
    }

    /**
     * A TopUpTask error that is not NETWORK_UNREACHABLE shows the already-exists alert and skips
     * the base handler. Every other error reaches super after its branch below.
     */
    override fun onApiResultError(task: BaseApiTask, response: NetworkResponse) {
        if (task is TopUpTask && response.responseCode != NetworkResponse.NETWORK_UNREACHABLE_STATUS_CODE) {
            AlertDialogController(this, null, R.string.fund_account_error_already_exists.stringFromRes(),
                arrayOf(AlertDialogController.AlertAction("OK") {}), null).show()
            return
        } else if (task is SetSettingsTask && (task.mReceiveCalls != null || task.mBypassMedia != null)) {
            val userProfileFragment = fragmentManager!!.findFragmentByTag(UserProfileFragment::class.java.name) as UserProfileFragment?
            if (userProfileFragment != null) {
                userProfileFragment.updateOptionsList()
            }
        } else if (task is SetSettingsTask && task.mPhoneNumber != null) {
            // The parsed error entity is passed to the validation flow.
            phoneValidation?.validationRequestFinishedError(response.parsedEntity)
        }
        super.onApiResultError(task, response)
    }

    /**
     * No callback and no progress dialog; the balance is delivered through the CheckBalanceTask
     * branch of onApiResultSuccess.
     */
    private fun checkBalance() {
        val currentUser = UserStore.instance
        CheckBalanceTask(null, currentUser.extensionId, currentUser.sipPassword).execute()
    }

    /**
     * Public counterpart to the hides done when pages cover the tabs.
     */
    fun showFab() {
        fabCallNewContact.show()
    }

    override fun onAddonsEnvoked() {
        plansManager.localNumbersEnvoked()
    }

    /**
     * Swaps the FAB icon by hiding the button, changing the icon, then showing it.
     * mLastImageResource is the latest requested icon; the hide listeners check it so an older
     * request does not overwrite a newer icon.
     */
    inner class FabIconManager(var mButton: FloatingActionButton?) {
        var mLastVisibility = true
        var mLastImageResource = 0
        fun setImageAndVisibility(image: Int, visibility: Boolean) {
            if (image == mLastImageResource && visibility == mLastVisibility) {
                return
            }
            if (image != mLastImageResource) {
                mLastImageResource = image
                if (mLastVisibility) {
                    mButton!!.hide(FabImageVisibilityListener(image, this))
                }
            }
        }

        /**
         * Example: chats, then calls, tapped quickly. The chats call hides the visible button with
         * a listener for the chat icon. The calls call finds the button hiding, so it sets the
         * dialpad icon and shows it at once. If the chat listener fires afterwards, the chat icon
         * is no longer the latest, so it only shows the button.
         */
        fun setNewImage(imageResource: Int) {
            // The same icon on a button that is shown or showing needs no work. The same icon on a
            // hidden button still goes on to show it.
            if (imageResource == mLastImageResource && mButton!!.isOrWillBeShown) {
                return
            }
            mLastImageResource = imageResource
            // Only a button that is visible and not already hiding is animated out. In any other
            // state the icon is set and the button shown at once.
            if (!mButton!!.isOrWillBeHidden && mButton!!.isOrWillBeShown) {
                mButton!!.hide(FabNewImageListener(imageResource, this))
            } else {
                mButton!!.setImageResource(mLastImageResource)
                mButton!!.show()
            }
        }
    }

    /**
     * DIDs from the last caller-id reply; empty until onCallerIdEnvoked gets an answer.
     */
    private var lastDids: List<String> = emptyList()

    /**
     * Each tab gets a red numbered badge when its count is above zero and no badge at zero: unread
     * messages on chats, missed calls on calls, unread voicemails on profile.
     */
    private fun manageBadges() {
        val manager = BadjesManager.instance
        val unreadMessagesCount = manager.unreadMessagesCount
        val missedCallsCount = manager.missedCallsCount
        val voicemailsCount = manager.lastUnreadVoicemailCount
        val context: Context = this
        if (unreadMessagesCount > 0) {
            val badge = bottomNavigationView.getOrCreateBadge(MainView.CHATS_ID)
            badge.number = unreadMessagesCount
            badge.backgroundColor = android.R.color.holo_red_light.colorFromRes(context)
        } else {
            bottomNavigationView.removeBadge(MainView.CHATS_ID)
        }
        if (missedCallsCount > 0) {
            val badge = bottomNavigationView.getOrCreateBadge(MainView.CALLS_ID)
            badge.number = missedCallsCount
            badge.backgroundColor = android.R.color.holo_red_light.colorFromRes(context)
        } else {
            bottomNavigationView.removeBadge(MainView.CALLS_ID)
        }
        if (voicemailsCount > 0) {
            val badge = bottomNavigationView.getOrCreateBadge(MainView.PROFILE_ID)
            badge.number = voicemailsCount
            badge.backgroundColor = android.R.color.holo_red_light.colorFromRes(context)
        } else {
            bottomNavigationView.removeBadge(MainView.PROFILE_ID)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        //super не вызывается, состояние не сохраняется
    }

    /**
     * The prompt shows at most once, because the asked flag is saved before the dialog appears, so
     * a dismissed prompt never returns. It is skipped unless XiaomiUtilities.isMIUI is true and
     * the custom permission check fails.
     */
    private fun checkXiaomi() {
        val sharedPreferences = getSharedPreferences(packageName, Context.MODE_PRIVATE)
        if (!sharedPreferences.getBoolean("xiaomi_show_on_log_screen_asked", false) && XiaomiUtilities.isMIUI() &&
            !XiaomiUtilities.isCustomPermissionGranted(10020)) {
            sharedPreferences.edit().putBoolean("xiaomi_show_on_log_screen_asked", true).apply()

            AlertDialogController(this, null, R.string.ask_xiaomi_show_on_lockscreen_permission.stringFromRes(),
                arrayOf(AlertDialogController.AlertAction(R.string.settings.stringFromRes()) {
                    val intent = XiaomiUtilities.getPermissionManagerIntent()
                    if (intent != null) {
                        try {
                            // If the permission screen cannot start, the app details settings page
                            // is tried next; a second failure is only logged.
                            startActivity(intent)
                        } catch (e1: java.lang.Exception) {
                            try {
                                // Open the specific App Info page:
                                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                intent.data = Uri.parse("package:$packageName")
                                startActivity(intent)
                            } catch (e2: java.lang.Exception) {
                                Logger.printException(TAG, e2)
                            }
                        }
                    }
                })).show()
        }
    }

    /**
     * Runs on login state changes; only SERVER_LOGGED_IN is acted on here.
     */
    override fun onStateUpdated(state: LoginManager.State) {
        super.onStateUpdated(state)
        if (state === LoginManager.State.SERVER_LOGGED_IN) {
            val ownNumber = UserStore.instance.ownNumber
            // With no own number, the state is set to OK and the number prompt is shown, but not
            // while a permission request is in progress.
            if (TextUtils.isEmpty(ownNumber)) {
                ValidatePhoneStateManager.instance.setState(ValidatePhoneStateManager.ValidateNumberState.OK)
                if (!permissions.inProgress) {
                    ShowInputNumberManager.manageIn(this)
                }
            } else if (ValidatePhoneStateManager.instance.state === ValidatePhoneStateManager.ValidateNumberState.NEED_TO_CHECK) {
                ValidatePhoneStateManager.instance.setState(ValidatePhoneStateManager.ValidateNumberState.NEED_TO_VALIDATE)
                val currentUser = UserStore.instance
                Utils.openPhoneValidation(this, R.string.enter_phone_number.stringFromRes(), ownNumber, currentUser.extensionId, currentUser.sipPassword)
            }
        }
    }

    /**
     * The OPEN_* keys are read by handleIntent and MAKE_LOGIN_KEY by onCreate.
     */
    companion object {
        const val OPEN_CHATS_KEY = "open-chats"
        const val OPEN_PROFILE_KEY = "open-profile"
        const val OPEN_NUMBER_KEY = "open-number"
        const val OPEN_CONTACT_KEY = "open-contact"
        const val OPEN_SHARE_CHATS = "open-share-chats"
        const val SHARE_URIS_KEY = "share-uris-key"
        const val TEXT_SHARE_KEY = "text-share-key"
        const val MAKE_LOGIN_KEY = "make-login-key"
        private val TAG = "MainActivity"
        /**
         * Tell apart the two activity results handled in onActivityResult.
         */
        private const val PICK_NUMBER_REQUEST_CODE = 4
        private const val PICK_SIP_NUMBERS_REQUEST_CODE = 5
        /**
         * Public and static, so it can be read without an instance. It starts true, becomes false
         * in onStart and true again in onStop.
         */
        var sIsInBackground = true

        private fun setIsInBackground(isInBackground: Boolean) {
            sIsInBackground = isInBackground
        }

        var changedTheme = false

    }


    internal class FabImageVisibilityListener(var image: Int, var manager: FabIconManager) : FloatingActionButton.OnVisibilityChangedListener() {

        override fun onHidden(fab: FloatingActionButton) {
            if (image == manager.mLastImageResource) {
                manager.mButton!!.setImageResource(manager.mLastImageResource)
            }
            manager.mButton!!.show()
        }
    }

    /**
     * Runs when the FAB has finished hiding. It applies the icon only if imageResource is still
     * the latest requested one, and shows the button in every case.
     */
    internal class FabNewImageListener(var imageResource: Int, var manager: FabIconManager) : FloatingActionButton.OnVisibilityChangedListener() {

        override fun onHidden(fab: FloatingActionButton) {
            if (imageResource == manager.mLastImageResource) {
                manager.mButton!!.setImageResource(manager.mLastImageResource)
            }
            manager.mButton!!.show()
        }
    }

    internal class CreateGroupAction(
        private val activity: MainActivity
    ) : (() -> Unit) {
        override fun invoke() {
            activity.createSourceOfType = SourceType.group
            activity.openInviteMembersActivity()
        }
    }

    internal class CreateAnonymousAction(
        private val activity: MainActivity
    ) : (() -> Unit) {
        override fun invoke() {
            activity.createSourceOfType = SourceType.anonymous
            activity.openInviteMembersActivity()
        }
    }

    /**
     * Next step after the task dialog: opens member picking with createSourceOfType already set to
     * task.
     */
    internal class InviteMembersAction(
        private val activity: MainActivity
    ) : (() -> Unit) {
        override fun invoke() {
            activity.openInviteMembersActivity()
        }
    }

    /**
     * Task creation takes two steps: details first through InputTaskInfoDialogController, then
     * members through InviteMembersAction. The stored controller supplies the name, description
     * and deadline in onActivityResult.
     */
    internal class CreateTaskAction(
        private val activity: MainActivity
    ) : (() -> Unit) {
        override fun invoke() {
            activity.createSourceOfType = SourceType.task

            activity.inputTaskInfoDialogController = InputTaskInfoDialogController(
                activity,
                InviteMembersAction(activity)
            )

            activity.inputTaskInfoDialogController!!.show()
        }
    }

    internal object ApiResultErrorAction : (() -> Unit) {
        override fun invoke() {}
    }
    internal object ApiResultSuccessAction : (() -> Unit) {
        override fun invoke() {}
    }

    internal class ApiSuccessTaskCallback(
        private val activity: MainActivity
    ) : TaskCallbackAdapter() {

        override fun onPostExecute(result: TaskResult?) {
            activity.hideProgressDialog()
        }
    }

    /**
     * enums holds the amounts in the same order as the picker rows, so a position maps straight to
     * an amount.
     */
    internal class PickerAlertListener(
        private val enums: Array<String>,
        private val activity: MainActivity
    ) : PickerAlertDialogController.OnPickerAlertSelectedListener {
        override fun onPickerAlertSelected(position: Int) {
            val selection = enums[position]
            // Example: selection "10" with currency "USD" puts "10.0 USD" into the question;
            // confirming calls onUserTopupEnvoked("10").
            val message = String.format(
                R.string.confirm_pay_question.stringFromRes(),
                "$selection.0 ${UserStore.instance.currency}"
            )
            AppUtils.getConfirmationDialog(activity, message) {
                activity.onUserTopupEnvoked(selection)
            }.show()
        }
    }

    internal class TopupTaskCallback(
        private val activity: MainActivity
    ) : TaskCallbackAdapter() {
        override fun onPostExecute(result: TaskResult?) {
            activity.hideProgressDialog()
        }
    }

    internal object OnCreateAction : (() -> Unit) {
        override fun invoke() {
        }
    }

    internal class GetUuidTaskCallback(
        private val activity: MainActivity
    ) : TaskCallbackAdapter() {
        override fun onPostExecute(result: TaskResult?) {
            activity.hideProgressDialog()
        }
    }

    /**
     * Shows the progress dialog and starts GetUuidTask. GetUuidTaskCallback hides the dialog, and
     * the uuid itself is handled in onApiResultSuccess.
     */
    internal class GetUuidAction(
        private val activity: MainActivity
    ) : (() -> Unit) {
        override fun invoke() {
            activity.showProgressDialog()
            GetUuidTask(GetUuidTaskCallback(activity)).execute()
        }
    }

    /**
     * Registered as ChatManager.mSourceCreationListener while the source of an accepted invite has
     * not arrived yet. It ignores other source ids and clears itself on a match, so the chat opens
     * once.
     */
    internal class OneChatOpenAction(
        private val sourceId: Long,
        private val activity: MainActivity
    ) : ((Long) -> Unit) {
        override fun invoke(sourceId1: Long) {
            if (sourceId1 == sourceId) {
                ChatManager.mSourceCreationListener = null
                OneChatActivity.start(activity, sourceId)
            }
        }
    }

    internal class CancelNotificationAction(
        private val sourceId: Long,
        private val activity: MainActivity
    ) : ((Any?) -> Unit) {
        override fun invoke(o: Any?) {
            ChatNotificationsManager
                .instance!!
                .cancelNotification(sourceId)
            activity.hideProgressDialog()
        }
    }

    /**
     * Receives the contacts permission result. Contacts and settings load only when it is granted;
     * a denial does nothing here.
     */
    internal object OnStartAction : ((Boolean) -> Unit) {
        override fun invoke(result: Boolean) {
            if (result) {
                LoginManager.contactsAndGetSettings()
            }
        }
    }

    /**
     * Hides the progress dialog shown when the code is sent. Success or failure is handled in
     * onApiResultSuccess or onApiResultError.
     */
    internal class ChangeNumberCodeTaskCallback(
        private val activity: MainActivity
    ) : TaskCallbackAdapter() {
        override fun onPostExecute(result: TaskResult?) {
            activity.hideProgressDialog()
        }
    }

    internal class ChangeNumberFinishedTaskCallback(
        private val activity: MainActivity
    ) : TaskCallbackAdapter() {
        override fun onPostExecute(result: TaskResult?) {
            activity.hideProgressDialog()
        }
    }

    /**
     * Connects PhoneValidationFlow2 to the settings API for a number change; the new number is
     * fixed when the listener is built.
     */
    internal class ChangeNumberListener(
        private val activity: MainActivity,
        private val userStore: UserStore,
        private val newNumber: String
    ) : PhoneValidationFlow2.PhoneValidateionListener {
        /**
         * A non-zero result closes the progress dialog; zero leaves it as is.
         */
        override fun phoneValidationFinished(result: Int) {
            if (result != 0) {
                activity.hideProgressDialog()
            }
        }

        /**
         * The code goes with the new number in one SetSettingsTask. The mPhoneNumber branches of
         * the result handlers finish the flow.
         */
        override fun phoneValidationDidInputCode(code: String) {
            activity.showProgressDialog()
            SetSettingsTask(
                ChangeNumberCodeTaskCallback(activity),
                userStore.extensionId.toString(),
                userStore.sipPassword,
                null,
                null,
                newNumber,
                null,
                code
            ).execute()
        }
    }

    /**
     * Callers show the progress dialog first. The reply hides it whatever it contains, and only a
     * Source reply goes on to the invites and the chat opening.
     */
    private fun createSourceAndInvite(userIds: Array<Long>, sourceType: SourceType, name: String, description: String, deadline: Long?) {
        // The chat is created first; userIds are invited into the source the reply brings, then it opens.
        CreateSourceRequest(sourceType, name, description, deadline).send { source ->
            hideProgressDialog()
            if (source is Source) {
                if (userIds.isNotEmpty()) InviteUsersRequest(source.id, userIds).send()
                OneChatActivity.start(this, source.id)
            }
        }
    }

    /**
     * Serves a file download: after the dialog is hidden, a successful non-empty file's absolute
     * path is passed to openFileFunc, for example OpenPreviewFunc.
     */
    internal class VoicemailTaskCallback(
        private val activity: MainActivity,
        private val openFileFunc: (String) -> Unit,
        private val file: File?
    ) : TaskCallbackAdapter() {
        override fun onPostExecute(result: TaskResult?) {
            activity.hideProgressDialog()
            // A failed or empty download deletes its file, so a later tap downloads again.
            val response = result?.result as? NetworkResponse
            if (response == null || !response.isSuccessful || file!!.length() == 0L) {
                file?.delete()
                return
            }
            openFileFunc.invoke(file.absolutePath)
        }
    }

    /**
     * Opens PreviewFileActivity for a file path passed under the "file-key" extra, started from
     * the given activity.
     */
    internal class OpenPreviewFunc(
        private val activity: MainActivity
    ) : ((String) -> Unit) {
        override fun invoke(it: String) {
            val intent = Intent(C.appContext!!, PreviewFileActivity::class.java)
            intent.putExtra("file-key", it)
            activity.startActivity(intent)
        }
    }
}
