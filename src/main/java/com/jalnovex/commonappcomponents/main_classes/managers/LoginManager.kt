/*
 * Keeps the server session in step with whether the app process is in the foreground:
 * ProcessLifecycleOwner start and stop events lead to login() or disconnect(). Login is a chain.
 * makeLogin registers the calls service and either authenticates the extension, returning through
 * onEvent, or connects chat and syncs contacts. The sync listener then calls
 * sendGetsettingsAndMaybeLogin, and the GetSettingsTask result in onEvent sets SERVER_LOGGED_IN or
 * DISCONNECTED. State changes made in this object go through updateAndPostState, which stores and
 * then posts a LoginManagerEvent. The init block registers on EventBus and the process lifecycle,
 * so nothing is observed until the object is first accessed.
 */
package com.jalnovex.commonappcomponents.main_classes.managers

import android.os.Build
import android.text.TextUtils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import com.aditya.filebrowser.FileChooser
import com.aditya.filebrowser.utils.Permissions
import com.esafirm.imagepicker.features.ImagePickerActivity
import com.jalnovex.commonappcomponents.main_classes.api.tasks.AuthenticateExtensionTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.CheckBalanceTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.GetLearnMoreLinkTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.GetPendingSmsTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.GetSettingsTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.LoginTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.TaskCallbackAdapter
import com.jalnovex.commonappcomponents.main_classes.calls.CallsService
import com.jalnovex.commonappcomponents.main_classes.chat.ChatManager
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.constants.Constants
import com.jalnovex.commonappcomponents.main_classes.events.ApiResultEvent
import com.jalnovex.commonappcomponents.main_classes.events.LoginManagerEvent
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.realm.ContactsRealm
import com.jalnovex.commonappcomponents.main_classes.realm.MessagesRealm
import com.jalnovex.commonappcomponents.main_classes.realm.SourcesRealm
import com.jalnovex.commonappcomponents.main_classes.ui.activities.BaseCountingActivity
import com.jalnovex.commonappcomponents.main_classes.ui.activities.OneChatActivity
import com.jalnovex.commonappcomponents.main_classes.utils.AndroidUtils
import com.jalnovex.commonappcomponents.main_classes.utils.ContactUtils
import com.jalnovex.commonappcomponents.main_classes.utils.FilesUtility
import com.jalnovex.commonappcomponents.main_classes.utils.Logger
import com.jalnovex.commonappcomponents.main_classes.utils.SHA1
import com.jalnovex.commonappcomponents.main_classes.utils.Utils
import com.jalnovex.commonappcomponents.main_classes.utils.flow.LoginFlow

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

object LoginManager : BaseCountingActivity.ActivityStartStopListener, LifecycleObserver {
    private val TAG = LoginManager::class.java.simpleName

    /**
     * When true, the next sendGetsettingsAndMaybeLogin sends one LoginTask and clears it; when
     * false only settings are requested.
     */
    @JvmField
    var needToSendLogin = false
    /**
     * Last value passed to updateAndPostState; it starts as DISCONNECTED before any lifecycle
     * event.
     */
    var state = State.DISCONNECTED
    /**
     * Count of started activities, counted only while the user is logged in; onActivityStopped
     * never lets it go below zero.
     */
    private var activityReferences = 0

    private var isInBackground = false

    fun isInBackground(): Boolean {
        return isInBackground
    }

    fun setInBackground(inBackground: Boolean) {
        isInBackground = inBackground
    }

    /**
     * Runs on process ON_STOP: it disconnects and cancels all uploads and downloads, then trims
     * downloaded files to the latest 10.
     */
    fun inBackground() {
        setInBackground(true)
        disconnect()
        UploadManager.instance.cancelAllUploads()
        DownloadManager.instance.cancelAllDownloads()
        // Trimming is skipped while OneChatActivity reports being shown.
        if (!OneChatActivity.isShown) {
            FilesUtility().clearDownloadsExceptLatest(10)
        }
    }

    /**
     * Runs on process ON_START; login() can still stop early when the token is empty or no user is
     * logged in.
     */
    fun inForeground() {
        setInBackground(false)
        login()
    }


    enum class State {
        SERVER_LOGGING_IN,
        SERVER_LOGGED_IN,
        ERROR,
        DISCONNECTED
    }

    /**
     * Counting only changes the background flag and logs; it does not start a login, which is left
     * to the process lifecycle callbacks.
     */
    override fun onActivityStarted() {
        // if not logged in - return
        if (!UserStore.instance.isLoggedIn) {
            return
        }
        // Pre-increment: a count of 0 becomes 1 and logs, while 1 becomes 2 silently.
        if (++activityReferences == 1) {
            Logger.d(TAG, "starting login")
        }
        setInBackground(false)
    }

    /**
     * A stop with the count at zero is ignored, so unmatched stops cannot make the counter
     * negative; only the flag changes here, and disconnecting stays in inBackground.
     */
    override fun onActivityStopped() {
        // no started activities - nothing to do
        if (activityReferences == 0) {
            return
        }
        // if it was last activity
        if (--activityReferences == 0) {
            // change state to background
            setInBackground(true)
        }
        Logger.d(TAG, "onActivityStopped mActivityReferences = $activityReferences")
    }

    // disconnects and logs out from servers
    private fun disconnect() {
        ChatManager.disconnect()
        // During an active call only chat is disconnected: the calls service stays registered,
        // online-state subscriptions are kept and state is left unchanged.
        if (CallsService.instance != null && CallsService.instance!!.isActiveCall()
        ) {
            // if there is active call - we do not disconnect job service
        } else {
            CallsService.start(
                C.appContext!!,
                CallsService.StartServiceCommand.UNREGISTER_DELETE_ACCOUNT
            )
            OnlineStateManager.clearSubscribtions()
            updateAndPostState(State.DISCONNECTED)
        }
    }

    /**
     * An empty Firebase token posts ERROR. A user who is not logged in returns without any state
     * change.
     */
    private fun login() {
        val userStore = UserStore.instance
        if (userStore.firebaseDeviceToken.isEmpty()) {
            // It is critical state, because there is no firebase device token.
            updateAndPostState(State.ERROR)
            return
        }
        if (!userStore.isUserLoggedIn) {
            return
        }
        makeLogin()
    }

    /**
     * Public entry that skips login()'s token and user checks. It posts SERVER_LOGGING_IN, asks
     * CallsService to register, then branches on whether a company domain is stored.
     */
    fun makeLogin() {
        Logger.d(TAG, "starting login")
        val userStore = UserStore.instance
        updateAndPostState(State.SERVER_LOGGING_IN)
        CallsService.start(
            C.appContext!!,
            CallsService.StartServiceCommand.REGISTER
        )
        EventBus.getDefault().post(LoginManagerEvent(state))

        val sipUser = userStore.sipUser
        val extensionId = userStore.extensionId.toString()
        val sipPassword = userStore.sipPassword
        val endpointId = userStore.endpointId


        // A successful AuthenticateExtensionTask that gave a company domain re-enters makeLogin
        // through onEvent.
        if (userStore.companyDomain.isEmpty()) {
            AuthenticateExtensionTask(null, extensionId, sipPassword, sipUser).execute()
        } else {
            // Chat connects here only when an endpoint id is stored.
            if (endpointId.isNotEmpty()) {
                ChatManager.connect()
            }
            GetLearnMoreLinkTask(null, extensionId, sipPassword, sipUser).execute()

            // Pending SMS are fetched when some source has SMS push increments or on the first
            // login; clearing firstLogin makes later logins depend on the sources alone.
            if (SourcesRealm.instance.sourcesWithSmsPushIncrements.size > 0 || LoginFlow.firstLogin) {
                if (LoginFlow.firstLogin) {
                    LoginFlow.firstLogin = false
                }
                GetPendingSmsTask(null, MessagesRealm.instance.getLastSmsId()).execute()
            }
            // This branch ends with the contact sync, whose listener continues into
            // sendGetsettingsAndMaybeLogin.
            contactsAndGetSettings()
        }
    }

    /**
     * The listener's completion syncs recent calls and then requests settings, so settings are
     * never requested before contacts are synced.
     */
    fun contactsAndGetSettings() {
        val contactsRealm = ContactsRealm.instance
        contactsRealm.syncContactsWithPhonebook(
            C.appContext!!,
            MakeLoginContactsSyncedListener()
        )
    }

    /**
     * The flag is cleared before sending, so each time it is set only one LoginTask goes out,
     * ahead of GetSettingsTask. The settings result decides the final state in onEvent.
     */
    fun sendGetsettingsAndMaybeLogin() {
        val userStore = UserStore.instance
        val extensionId = userStore.extensionId.toString()

        val sipPassword = userStore.sipPassword
        val token = userStore.firebaseDeviceToken
        if (needToSendLogin) {
            needToSendLogin = false
            sendLogin(extensionId, sipPassword, token)
        }
        GetSettingsTask(null, extensionId, sipPassword).execute()
    }

    /**
     * Builds LoginTask's parameters: the password is sent as its SHA-1 hash, and a null device
     * name becomes an empty string. The outcome arrives through onEvent.
     */
    fun sendLogin(extensionId: String, sipPassword: String, fcmToken: String) {
        val params = HashMap<String, String>()
        params["extension_id"] = extensionId
        params["password"] = SHA1.sha1(sipPassword)
        params["device_token"] = fcmToken
        params["device_id"] = AndroidUtils.getDeviceId()
        params["version"] = Constants.versionString
        params["os"] = "Android"
        params["os_version"] = Build.VERSION.RELEASE
        params["brand"] = Utils.deviceName ?: ""
        LoginTask(object : TaskCallbackAdapter() {
        }, params).execute()
    }

    /**
     * The value is stored before posting, so subscribers that read LoginManager.state see the new
     * value.
     */
    private fun updateAndPostState(state: State) {
        this.state = state
        Logger.d(TAG, "Login manager state = $state")
        EventBus.getDefault().post(LoginManagerEvent(this.state))
    }

    /**
     * The Any? parameter makes this receive every EventBus post, including this object's own
     * LoginManagerEvent, which matches neither branch and is ignored.
     */
    @Subscribe
    fun onEvent(event: Any?) {
        if (event is ApiResultEvent) {
            if (event.baseApiTask is GetSettingsTask) {
                if (event.isSuccess) {
                    // On success, contacts are synced with the server before SERVER_LOGGED_IN is
                    // posted.
                    ContactUtils.instance.syncWithServer()
                    updateAndPostState(State.SERVER_LOGGED_IN)
                } else {
                    updateAndPostState(State.DISCONNECTED)
                }
            } else if (event.baseApiTask is LoginTask) {
                if (event.isSuccess) {
                    maybeConnectToChat()
                }
                // Balance is checked after every LoginTask result, whether it succeeded or failed.
                CheckBalanceTask(null, UserStore.instance.extensionId, UserStore.instance.sipPassword).execute()
            } else if (event.baseApiTask is AuthenticateExtensionTask) {
                // makeLogin is re-entered only when success leaves a non-empty companyDomain in
                // UserStore; without one it would take the authentication branch again, so
                // DISCONNECTED ends the chain.
                if (event.isSuccess && UserStore.instance.companyDomain.isNotEmpty()) makeLogin()
                else updateAndPostState(State.DISCONNECTED)

            }
        } else if (event is String) {
            // Start and stop marker strings from the image picker, file chooser and permission
            // screens update activityReferences just like the app's own activities.
            if (externalStartActivities.contains(event)) {
                onActivityStarted()
            } else if (externalStopActivities.contains(event)) {
                onActivityStopped()
            }
        }
    }

    /**
     * A String event found in neither set is ignored by onEvent.
     */
    private val externalStartActivities: MutableSet<String> = HashSet(
        listOf(
            ImagePickerActivity.IMAGE_PICKER_ACTIVITY_START,
            FileChooser.FILE_PICKER_ACTIVITY_START,
            Permissions.FILE_PICKER_PERMISSIONS_ACTIVITY_START,
        )
    )

    private val externalStopActivities: MutableSet<String> = HashSet(
        listOf(
            ImagePickerActivity.IMAGE_PICKER_ACTIVITY_STOP,
            FileChooser.FILE_PICKER_ACTIVITY_STOP,
            Permissions.FILE_PICKER_PERMISSIONS_ACTIVITY_STOP,
        )
    )

    /**
     * Object initializers run in declaration order, so both marker sets exist before this
     * registration can deliver any event.
     */
    init {
        EventBus.getDefault().register(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    /**
     * Avoids a second connect when chat is already AUTHORIZED, and skips connecting when no
     * endpoint id is stored.
     */
    private fun maybeConnectToChat() {
        if (ChatManager.connectionState != ChatManager.State.AUTHORIZED && !TextUtils.isEmpty(
                UserStore.instance.endpointId
            )
        ) {
            ChatManager.connect()
        }
    }

    /**
     * ProcessLifecycleOwner sends ON_START when the first activity of the process starts.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        // app moved to foreground
        Logger.d(TAG, "@OnLifecycleEvent(Lifecycle.Event.ON_START)")
        inForeground()
    }

    /**
     * ProcessLifecycleOwner sends ON_STOP shortly after the last activity stops, so a quick
     * activity restart does not trigger it.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveToBackground() {
        // app moved to background
        Logger.d(TAG, "@OnLifecycleEvent(Lifecycle.Event.ON_STOP)")
        inBackground()
    }
}
