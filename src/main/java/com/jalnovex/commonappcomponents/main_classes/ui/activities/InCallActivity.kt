/*
 * Runs the full-screen call display. It mirrors the call list in CallsKeeper as one
 * InCallController per call uuid. It turns button taps, menu choices, dialer digits and picked
 * numbers into events on the default EventBus or into CallsService start commands. CallsKeeper
 * pushes changes in through two observer lambdas set in onCreate; these resync the controllers,
 * refocus the active call and close the screen once no call is left. Launch intents pass through
 * initFromIntent, which starts an outgoing call, shows a ringing prompt or runs an accept,
 * possibly deferred to onResume. Service events switch the audio route, size the incoming video
 * and report rejected invites, while a proximity wake lock and window flags control the screen
 * during the call.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
import android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.calls.AcceptDeclineManager
import com.jalnovex.commonappcomponents.main_classes.calls.CallsKeeper
import com.jalnovex.commonappcomponents.main_classes.calls.CallsService
import com.jalnovex.commonappcomponents.main_classes.managers.LoginManager
import com.jalnovex.commonappcomponents.main_classes.calls.ConfCallUIController
import com.jalnovex.commonappcomponents.main_classes.calls.InCallController
import com.jalnovex.commonappcomponents.main_classes.calls.video.TextureSurfaceHandler
import com.jalnovex.commonappcomponents.main_classes.calls.video.VideoControlsHideManager
import com.jalnovex.commonappcomponents.main_classes.constants.Anims
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.constants.Constants
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.events.AppEvent
import com.jalnovex.commonappcomponents.main_classes.events.CallTransferEvent
import com.jalnovex.commonappcomponents.main_classes.events.ConnectCallsEvent
import com.jalnovex.commonappcomponents.main_classes.events.DtmfEvent
import com.jalnovex.commonappcomponents.main_classes.events.FromServiceEvent
import com.jalnovex.commonappcomponents.main_classes.events.HoldEvent
import com.jalnovex.commonappcomponents.main_classes.events.InviteRejectedMessage
import com.jalnovex.commonappcomponents.main_classes.events.MuteEvent
import com.jalnovex.commonappcomponents.main_classes.events.SpeakerEvent
import com.jalnovex.commonappcomponents.main_classes.events.ToServiceEvent
import com.jalnovex.commonappcomponents.main_classes.events.VideoFormatChangedEvent
import com.jalnovex.commonappcomponents.main_classes.model.CallModel
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.realm.ContactsRealm
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.ContactsAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.AlertDialogController
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.NumberPickerContactsFragment
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.NumberPickerDialpadFragment
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.RingingFragment
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.base.BaseNumberPickingFragment
import com.jalnovex.commonappcomponents.main_classes.ui.tools.OptionsMenuController
import com.jalnovex.commonappcomponents.main_classes.ui.tools.SearchingFragment
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.dialer.DialerView
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.swipe_button.utils.animations_utils.Animations
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.placeInActivity
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.in_call.InCallButtonsHolder
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.in_call.InCallView
import com.jalnovex.commonappcomponents.main_classes.utils.EmptyCallback
import com.jalnovex.commonappcomponents.main_classes.utils.FragmentsOpenHelper
import com.jalnovex.commonappcomponents.main_classes.utils.Logger

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Also receives the ringing prompt's accept and decline choices, dialer callbacks, picked numbers
 * and conference row taps through the listener interfaces it implements, and takes keep-screen-on
 * changes from the controllers through IsKeepScreenOn.
 */
class InCallActivity : BaseCountingActivity(),
    RingingFragment.OnAcceptDeclineListener,
    DialerView.DialerListener,
    View.OnClickListener,
    BaseNumberPickingFragment.OnNumberPickedListener,
    ConfCallUIController.ConfCallButtonsTapListener,
    InCallController.IsKeepScreenOn {

    /**
     * Audio routes cycled by the speaker button and sent in SpeakerEvent. This screen only tracks
     * its own choice and never reads the current route back from AudioManager.
     */
    enum class SoundOuputState {SPEAKER, EARPHONE, BLUETOOTH}

    /**
     * One controller per call, matched by uuid. syncCalls adds and removes entries so the list
     * follows CallsKeeper.calls, and an empty list is what every finishing check tests before
     * closing the screen.
     */
    private val callControllers: ArrayList<InCallController> = ArrayList()
    private lateinit var fragmentManager: FragmentManager
    private lateinit var audioManager: AudioManager
    /**
     * Created on the first acquire and then reused; onDestroy releases it only when it is held.
     */
    private var proximityWakeLock: PowerManager.WakeLock? = null

    /**
     * Non-null from openDialer until the close animation ends, so the dialer still counts as open
     * while it slides out.
     */
    var dialer: DialerView? = null
    /**
     * Set when camera permission is missing; onVideoPermissionGranted runs it once on success and
     * then clears it.
     */
    private var onVideoPermissionResultAction: (() -> Unit)? = null

    internal lateinit var captureSurfaceHandler: TextureSurfaceHandler
    private lateinit var videoInSurfaceHandler: TextureSurfaceHandler
    /**
     * Set by the service's Bluetooth connect and disconnect events; decides whether the speaker
     * cycle passes through BLUETOOTH.
     */
    private var isBluetoothConnected = false
    private var isOutgoing = false
    private lateinit var videoControlsHideManager: VideoControlsHideManager
    internal lateinit var mainView: InCallView

    val tvCallerFullName: TextView
        get() = mainView.mainHolder.callerTextView

    val ivCallerAvatar: ImageView
        get() = mainView.userImageView

    val tvCallStatus: TextView
        get() = mainView.mainHolder.callStatusTextView

    val btnFinishCall: ImageButton
        get() = mainView.mainHolder.endCallButton

    val btnHold: ImageButton
        get() = mainView.mainHolder.buttons.hold

    val btnMuteMic: ImageButton
        get() = mainView.mainHolder.buttons.mike

    val btnDialpad: ImageButton
        get() = mainView.mainHolder.buttons.dialpad

    val btnCallTransfer: ImageButton
        get() = mainView.mainHolder.buttons.callTransfer

    val btnConfCall: ImageButton
        get() = mainView.mainHolder.buttons.confCall

    val btnSpeaker: ImageButton
        get() = mainView.mainHolder.buttons.speaker


    /**
     * Starts at EARPHONE for each new screen instance and is changed by the speaker button, the
     * Bluetooth events and the first video format event.
     */
    private var soundOuputState = SoundOuputState.EARPHONE
    /**
     * The dialer text as of its last change, used to tell typed digits from deletions so that only
     * new digits become DTMF tones.
     */
    private var lastDtmfString = ""
    /**
     * An accept or notification action kept while the app is in the background; onResume runs it
     * once and clears it.
     */
    private var acceptOnResumeAction: (() -> Unit)? = null
    /**
     * Mode of the picker opened last; onNumberPicked reads it to choose between transfer,
     * conference and quick dial, and does nothing while it is null.
     */
    private var currentNumberPickerMode: ContactsAdapter.RightButtonsMode? = null
    /**
     * False while a rejected-invite alert is pending, which stops the calls observer from closing
     * the screen underneath the alert.
     */
    private var agreedWithRejectError = true
    /**
     * Guards closeDialer so a second tap during the slide-out does not start another close
     * animation.
     */
    var closingDialer = false
    val confCallsScrollview: ScrollView
        get() = mainView.mainHolder.scrollView

    override fun onCreate(savedInstanceState: Bundle?) {

        // requestWindowFeature has to run before any content is set, so it comes ahead of
        // super.onCreate and the view setup.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)

        mainView = InCallView(this)
        mainView.placeInActivity(this)

        mainView.mainHolder.backClickListener = { onBackClick() }
        mainView.mainHolder.threeDotsClickListener = { onThreeDotsClick() }

        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        fragmentManager = supportFragmentManager
        // The ringing prompt and the number pickers are placed into InCallView's frame holder
        // through this helper.
        fragmentsOpenHelper = FragmentsOpenHelper(fragmentManager, InCallView.FRAME_HOLDER_ID)

        // These views are handed to VideoControlsHideManager together with the background button.
        val videoControlsGroups = arrayOf<View>(tvCallerFullName, tvCallStatus, btnFinishCall,
                btnMuteMic, btnSpeaker)

        videoControlsHideManager = VideoControlsHideManager(videoControlsGroups, mainView.backgroundButton)

        Logger.d(TAG, "CALLS setting function to callsObservation")
        // Each change to the call list resyncs the controllers and checks again 200 ms later. If
        // no call is left and no reject alert is open, finishDelayed waits another 500 ms and
        // finishes only if the list is still empty then, so a call that arrives in between keeps
        // the screen open.
        CallsKeeper.callsObservation = {
            syncCalls()
            C.appHandler!!.postDelayed({
                if (callControllers.size == 0 && agreedWithRejectError) {
                    finishDelayed(500)
                }
            }, 200)
        }

        CallsKeeper.activeCallObservation = {
            swapToCurrent()
        }

        // The first sync builds controllers for calls that existed before this screen was created,
        // and swapToCurrent fills the UI for the active one.
        syncCalls()
        swapToCurrent()
        // Marks this instance as the owner of the CallsKeeper observers; onDestroy checks this
        // before clearing them.
        current = this

        // A screen the system recreates shows the calls it had; it dials or accepts nothing again.
        if (savedInstanceState == null) {
            initFromIntent(intent)
        } else if (callControllers.isEmpty()) {
            // After recreation with no calls left there is nothing to show, so the screen closes
            // at once.
            finishActivity()
        } else if (getRingingCallController() == null) {
            // An answered call gets the proximity wake lock again, while a call that is still
            // ringing is left without it.
            acquireProximityWakelock()
        }

        btnDialpad.setOnClickListener(this)
        btnConfCall.setOnClickListener(this)
        btnFinishCall.setOnClickListener(this)
        btnHold.setOnClickListener(this)
        btnMuteMic.setOnClickListener(this)
        btnSpeaker.setOnClickListener(this)
        btnCallTransfer.setOnClickListener(this)

        // The capture texture is mirrored. Each handler gets the action objects it runs when its
        // surface is created and when it is cleared.
        captureSurfaceHandler = TextureSurfaceHandler(mainView.cameraPreviewTexture,
                CaptureSurfaceCreatedAction, ClearCaptureSurfaceAction, mirror = true)
        videoInSurfaceHandler = TextureSurfaceHandler(mainView.videoInTexture,
                InSurfaceCreatedAction, ClearInSurfaceAction)

        mainView.cameraPreviewTexture.surfaceTextureListener = captureSurfaceHandler
        mainView.videoInTexture.surfaceTextureListener = videoInSurfaceHandler

        // Switches the camera and fades the preview out and back in
        mainView.cameraPreviewTexture.setOnClickListener {
            // Session id 0 is passed when there is no active call or the call has no id.
            CallsService.sipLib?.changeVideoDeviceForCall(activeCallController?.call?.sessionId ?: 0)
            Animations.assignAlphaAnimation(mainView.cameraPreviewTextureHolder, 300, 1f,
                0f, PreviewFadeInAnimationListener(this))
        }
        // Stays true until onDestroy and can be read from the companion object.
        isExisting = true

        EventBus.getDefault().post(AppEvent("org.zvonilka.org.zvonilka.AppEvent.IN_CALL_SHOWN"))

    }

    /**
     * The first pass creates a controller for each call uuid that has none, passing it the shared
     * views and this screen. The second pass collects controllers whose uuid no call has; these
     * are invalidated and dropped. The removals go through a separate list so callControllers is
     * not changed while it is being iterated. Example: controllers A and B with calls B and C
     * leaves controllers B and C.
     */
    private fun syncCalls() {
        val calls = CallsKeeper.calls
        calls.forEach { call ->
            val controller = callControllers.firstOrNull { it.uuid == call.uuid }
            if (controller == null) {
                val newController = InCallController(call, tvCallerFullName, tvCallStatus,
                        ivCallerAvatar, btnHold, btnMuteMic, btnDialpad,
                        btnCallTransfer, btnConfCall, mainView.mainHolder.backButton,
                        mainView.mainHolder.menuButton, confCallsScrollview,
                        videoControlsHideManager, this, this)
                callControllers.add(newController)
            }
        }

        val toRemove = ArrayList<InCallController>()
        callControllers.forEach { controller ->
            val call = calls.firstOrNull { it.uuid == controller.uuid }
            if (call == null) {
                toRemove.add(controller)
            }
        }
        toRemove.forEach { controller ->
            controller.invalidate()
            callControllers.remove(controller)
        }

        Logger.d(TAG, "CALLS callControllers size ${callControllers.size}")

    }

    /**
     * Handles both kinds of launch intent. With IS_OUTGOING_KEY set, it starts CallsService with a
     * video or audio start command built from the number extras, using contact id -1 when the
     * extra is absent, and takes the proximity wake lock. Otherwise it looks up the call named by
     * CALL_KEY: an empty or missing uuid does nothing, and an unknown uuid closes the screen only
     * when no controllers remain.
     */
    private fun initFromIntent(intent: Intent) {
        if (intent.getBooleanExtra(IS_OUTGOING_KEY, false)) {
            isOutgoing = true
            val number = intent.getStringExtra(NUMBER_KEY)
            val displayNumber = intent.getStringExtra(DISPLAY_NUMBER_KEY)
            val contactId = intent.getLongExtra(CONTACT_ID_KEY, -1)
            val videoCall = intent.getBooleanExtra(WITH_VIDEO, false)
            CallsService.start(this,
                    if (videoCall)
                        CallsService.StartServiceCommand.START_VIDEO_CALL
                    else
                        CallsService.StartServiceCommand.START_AUDIO_CALL,
                    number, displayNumber, null, contactId, false)
            acquireProximityWakelock()
        } else {
            val uuid = intent.getStringExtra(CALL_KEY)
            if (!TextUtils.isEmpty(uuid)) {
                val call = CallsKeeper.findCallByUUID(uuid)
                if (call != null) {
                    // The call was already answered elsewhere, or a button of the incoming-call
                    // notification names its HOLD_OR_END_ACTION (InitFromIntentAction tells them
                    // apart). Acceptance runs now if the screen is in front, or is deferred to onResume.
                    val action = intent.getStringExtra(HOLD_OR_END_ACTION)
                    if (call.answerState == CallModel.AnswerState.ANSWERED || !action.isNullOrEmpty()) {
                        acceptOnResumeAction = {
                            if (action.isNullOrEmpty()) {
                                onAccept()
                            } else {
                                InitFromIntentAction(action, this).invoke()
                            }
                        }
                        // In the foreground the action runs at once; otherwise it waits in
                        // acceptOnResumeAction for onResume.
                        if (!LoginManager.isInBackground()) {
                            acceptOnResumeAction?.invoke()
                            // Clearing it here stops the following onResume from running the same
                            // accept a second time.
                            acceptOnResumeAction = null
                        }
                    } else {
                        // A call that is still ringing gets a RingingFragment whose mode follows
                        // the call count: 1 gives FIRST_CALL, 2 gives SECOND_CALL, 3 or more give
                        // THIRD_CALL. The fragment goes onto the back stack, so onAccept and
                        // onDecline can remove it with popBackStack.
                        val fragment = when (CallsKeeper.getCallsCount()) {
                            1 -> RingingFragment.newInstance(call, RingingFragment.Mode.FIRST_CALL)
                            2 -> RingingFragment.newInstance(call, RingingFragment.Mode.SECOND_CALL)
                            else -> RingingFragment.newInstance(call, RingingFragment.Mode.THIRD_CALL)
                        }
                        fragmentsOpenHelper?.replaceFragment(fragment, addToBack = true,
                                clearBackStack = false, openAnimation = 0,
                                closeAnimation = Anims.slide_down)
                    }
                } else {
                    if (callControllers.size == 0) {
                        finishActivity()
                    }

                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // isShown stays true from here until onPause.
        isShown = true
        acceptOnResumeAction?.invoke()
        acceptOnResumeAction = null
    }

    override fun onPause() {
        super.onPause()
        isShown = false
    }

    fun onBackClick() {
        // The call keeps running; the task moves back and MainActivity is brought forward, with
        // REORDER_TO_FRONT reusing an instance already in the task.
        moveTaskToBack(true)
        val homeIntent = Intent(this, MainActivity::class.java)
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(homeIntent)
    }

    fun onThreeDotsClick() {
        // No menu is shown while AcceptDeclineManager has an instance.
        if (AcceptDeclineManager.instance != null) return
        val calls = CallsKeeper.calls
        val optionsItems: MutableList<OptionsMenuController.OptionsItem> = mutableListOf()

        // New call is offered only when there is exactly one call and it is SPEAKING.
        if (calls.size == 1 && calls[0].state == CallModel.State.SPEAKING) {
            activeCallController?.let {
                optionsItems.add(OptionsMenuController.OptionsItem(
                        R.string.new_call.stringFromRes(), false, QuickDialCheckAction(it, this)))
            }
        }
        if (calls.size > 1) {
            optionsItems.add(OptionsMenuController.OptionsItem(
                    R.string.swap_calls.stringFromRes(), false, {
                // The menu can stay open while calls change, so each action checks the counts
                // again before acting.
                if (CallsKeeper.getCallsCount() > 1) {
                    animatedAction {
                        EventBus.getDefault().post(ToServiceEvent("org.zvonilka.org.zvonilka.ToServiceEvent.SWAP_CALLS",
                                activeCallController!!.call.uuid))
                    }
                }
            }))
        }
        // Merge is offered with two or more calls while the group has fewer than MAX_CONF_CALLS
        // members.
        if (calls.size > 1 && CallsKeeper.getGroupMembersCount() < MAX_CONF_CALLS) {
            optionsItems.add(OptionsMenuController.OptionsItem(
                    R.string.merge_calls.stringFromRes(), false, {
                if (CallsKeeper.getCallsCount() > 1 && CallsKeeper.getGroupMembersCount() < MAX_CONF_CALLS) {
                    animatedAction {
                        val callsList = CallsKeeper.calls
                        val firstCall = callsList[0]
                        val secondCall = callsList[1]
                        // Only the first two calls in the list are merged. When one of them is a
                        // group, the other call is connected to the group's first member. Example:
                        // calls [group G with members m1 and m2, single S] posts
                        // ConnectCallsEvent(S, m1). With two single calls X and Y it posts
                        // ConnectCallsEvent(X, Y).
                        if (firstCall.isGroup || secondCall.isGroup) {
                            if (firstCall.isGroup) {
                                EventBus.getDefault().post(ConnectCallsEvent(secondCall.uuid,
                                        firstCall.groupedCalls[0].uuid))
                            } else {
                                if (secondCall.isGroup) {
                                    EventBus.getDefault().post(ConnectCallsEvent(firstCall.uuid,
                                            secondCall.groupedCalls[0].uuid))
                                }
                            }
                        } else {
                            EventBus.getDefault().post(ConnectCallsEvent(firstCall.uuid, secondCall.uuid))
                        }
                    }
                }
            }))
        }

        if (Constants.videoCalls) {
            val callController = activeCallController
            // Video on is offered only when the feature is enabled and the active call is not yet
            // a video call. Without camera permission the preview start waits for
            // onVideoPermissionGranted.
            if (callController != null && callController.call != null &&
                    !callController.call!!.withVideo!!) {
                optionsItems.add(OptionsMenuController.OptionsItem(
                        R.string.video_on.stringFromRes(), false, {
                    val action: () -> Unit = {
                        captureSurfaceHandler.surface?.let { CallsService.instance?.startVideoPreview(it) }
                    }
                    if (checkVideoPermission()) {
                        action()
                    } else {
                        onVideoPermissionResultAction = action
                    }
                }))
            }
        }

        // No menu opens when none of the items applies.
        if (optionsItems.size > 0) {
            OptionsMenuController(this, optionsItems.toTypedArray()).show()
        }
    }

    private fun swapCalls(uuid: String?) {
        // An empty uuid, or one that has no controller, leaves the UI unchanged.
        if (TextUtils.isEmpty(uuid)) return

        val controller = findCallControllerByUuid(uuid)
        if (controller != null) {
            controller.setUserInfo()
            controller.updateUIAccordingToState()
        }
    }

    private fun swapToCurrent() {
        val activeCallUuid = CallsKeeper.activeCallUuid
        if (!TextUtils.isEmpty(activeCallUuid)) {
            swapCalls(activeCallUuid)
        }
    }

    private fun findCallControllerByUuid(uuid: String?): InCallController? {
        return callControllers.firstOrNull { it.uuid == uuid }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Logger.d(TAG, "onNewIntent")
        // A new intent delivered to this running screen takes the same path as the first one.
        initFromIntent(intent)
    }

    override fun onClick(v: View) {
        val currentCall = activeCallController
        // Every button is ignored while there is no active call controller.
        if (currentCall != null) {
            when (v.id) {
                InCallButtonsHolder.CALL_TRANSFER -> {
                    // Transfer opens the picker only for a speaking call that is not on hold.
                    if (currentCall.callState == CallModel.State.SPEAKING && !currentCall.call?.isHeld!!) {
                        openNumberPicker(ContactsAdapter.RightButtonsMode.CALL_TRANSFER)
                    }
                }
                InCallButtonsHolder.CONF_CALL -> {
                    // The picker opens only while the call is SPEAKING, and then when there are
                    // fewer than MAX_CONF_CALLS members or (the call is not a group and no group
                    // exists).
                    if (currentCall.callState == CallModel.State.SPEAKING && (CallsKeeper.getGroupMembersCount() < MAX_CONF_CALLS ||
                            !currentCall.call!!.isGroup && !CallsKeeper.hasGroup())) {
                        openNumberPicker(ContactsAdapter.RightButtonsMode.CONF_CALL)
                    }
                }
                // The dialpad button toggles the dialer; a tap during the slide-out reaches
                // closeDialer, which ignores it.
                InCallButtonsHolder.DIALPAD -> {
                    if (currentCall.callState == CallModel.State.SPEAKING) {
                        if (dialer == null) {
                            openDialer()
                        } else {
                            closeDialer()
                        }
                    }
                }
                InCallView.FINISH_CALL_ID -> hangUp()
                InCallButtonsHolder.HOLD -> {
                    if (currentCall.callState == CallModel.State.SPEAKING) {
                        // Hold and mute post the opposite of the call's current flag; the button
                        // changes nothing locally.
                        EventBus.getDefault().post(HoldEvent(currentCall.callUuid, !currentCall.call!!.isHeld!!))
                    }
                }
                InCallButtonsHolder.MIKE -> {
                    if (currentCall.callState == CallModel.State.SPEAKING) {
                        EventBus.getDefault().post(MuteEvent(currentCall.callUuid, !currentCall.call!!.isOnMute!!))
                    }
                }
                InCallButtonsHolder.SPEAKER -> {
                    // The speaker button works in any call state; the next route is chosen first
                    // and then sent with the call's uuid.
                    setCurrentSoundState()
                    EventBus.getDefault().post(SpeakerEvent(soundOuputState, currentCall.call!!.uuid!!))
                }
            }
        }

    }

    /**
     * With exactly two calls, puts the call that is active now on hold before onAccept makes the
     * ringing call active. With any other count nothing is held.
     */
    private fun holdSecondCall() {
        val calls = CallsKeeper.calls
        if (calls.size == 2) {
            var secondCall: CallModel? = null
            calls.forEach { call ->
                if (call.uuid == CallsKeeper.activeCallUuid) {
                    secondCall = call
                }
            }
            if (secondCall != null) {
                EventBus.getDefault().post(HoldEvent(secondCall!!.uuid, true))
            }
        }
    }

    /**
     * Hangs up the first call that is neither active nor ringing, then puts the active call on
     * hold, so the accept that follows leaves only the former active call waiting on hold.
     */
    private fun endHeldCall() {
        val calls = CallsKeeper.calls
        val activeCallUuid = CallsKeeper.activeCallUuid
        for (model in calls) {
            if (model.uuid != activeCallUuid && model.state != CallModel.State.INCOMING_RINGING) {
                EventBus.getDefault().post(ToServiceEvent(
                        "org.zvonilka.org.zvonilka.ToServiceEvent.SERVICE_HANGUP", model.uuid))
                break
            }
        }

        for (model in calls) {
            if (model.uuid == activeCallUuid) {
                EventBus.getDefault().post(HoldEvent(model.uuid, true))
                break
            }
        }
    }

    /**
     * Hangs up only the active call; the accept that follows makes the ringing call active.
     */
    private fun endNotHeldCall() {
        val calls = CallsKeeper.calls
        val activeCallUuid = CallsKeeper.activeCallUuid
        for (model in calls) {
            if (model.uuid == activeCallUuid) {
                EventBus.getDefault().post(ToServiceEvent(
                        "org.zvonilka.org.zvonilka.ToServiceEvent.SERVICE_HANGUP", model.uuid))
                break
            }
        }
    }

    internal fun hangUp() {
        // With no active uuid nothing is sent and the screen stays open.
        val uuid = CallsKeeper.activeCallUuid
        if (!TextUtils.isEmpty(uuid)) {
            EventBus.getDefault().post(ToServiceEvent("org.zvonilka.org.zvonilka.ToServiceEvent.SERVICE_HANGUP", uuid))
            // The screen closes 500 ms later only if, by then, the calls observer has removed
            // every controller.
            finishDelayed(500)
        }
    }

    /**
     * Runs on the main looper and does nothing when the screen is already finishing or a call
     * controller still exists at that moment.
     */
    private fun finishDelayed(delayInterval: Long) {
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.postDelayed({
            if (!isFinishing && callControllers.size == 0) {
                finishActivity()
            }
        }, delayInterval)
    }

    private fun openDialer() {
        dialer = DialerView(this)
        // The dialer's call button is hidden here; its call callbacks are empty and only number
        // changes are used, for DTMF.
        dialer?.callButton!!.visibility = View.GONE
        dialer!!.listener = this
        // The dialer takes 70% of the screen height and is anchored to the bottom. Example: a
        // height of 1000 gives 700 and a top margin of 300, and the dialer slides up from 700 px
        // below to 0. mainView has to be laid out already, or the height is 0.
        val dialerHeight = (mainView.height * 0.7).toInt()
        val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                dialerHeight)
        params.topMargin = mainView.height - dialerHeight
        dialer!!.layoutParams = params
        mainView.addView(dialer)
        Animations.assignTranslationYAnimation(dialer, 300, dialerHeight.toFloat(),
            0f, null)
    }

    fun isDialerOpened(): Boolean {
        return dialer != null
    }

    fun closeDialer() {
        val currentDialer = dialer
        if (currentDialer != null && !closingDialer) {
            closingDialer = true
            val view = mainView
            // Slides down by its own height. The view is removed and dialer cleared only when the
            // animation ends, which is also when the guard is reset.
            Animations.assignTranslationYAnimation(dialer, 300, 0f,
                dialer!!.height.toFloat(), object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {}

                    override fun onAnimationEnd(animation: Animation?) {
                        view.removeView(dialer)
                        dialer = null
                        closingDialer = false
                    }

                    override fun onAnimationRepeat(animation: Animation?) {}
                })
        }
    }

    @Subscribe
    fun onEvent(event: AppEvent) {
        // Logging out hangs up the active call, which lets the screen close.
        if ("org.zvonilka.org.zvonilka.AppEvent.LOGOUT" == event.message) {
            hangUp()
        }
    }

    @Subscribe
    fun onIntentEvent(intent: Intent) {
        // An Intent posted on the bus is handled the same way as a launch intent.
        initFromIntent(intent)
    }

    @Subscribe
    fun onEvent(event: FromServiceEvent) {
        Logger.d(TAG, "event received, sessionId = ${event.call}")
        // A Bluetooth device selects the Bluetooth route and icon; disconnecting falls back to the
        // earpiece.
        if ("org.zvonilka.org.zvonilka.FromServiceEvent.BLUETOOTH_DEVICE_CONNECTED" == event.message) {
            btnSpeaker.setImageResource(Images.ic_bluetooth)
            soundOuputState = SoundOuputState.BLUETOOTH
            isBluetoothConnected = true
        } else if ("org.zvonilka.org.zvonilka.FromServiceEvent.BLUETOOTH_DEVICE_DISCONNECTED" == event.message) {
            isBluetoothConnected = false
            soundOuputState = SoundOuputState.EARPHONE
            btnSpeaker.setImageResource(Images.speaker_thumb_enabled)
        } else if (event is VideoFormatChangedEvent) {
            Logger.d(TAG, "VideoFormatChangedEvent ${event.width} ${event.height}")

            mainView.videoInTexture.alpha = 1f

            val inTextureWidth = mainView.videoInTexture.width
            val inTextureHeight = mainView.videoInTexture.height
            val videoHeight = event.height
            val videoWidth = event.width
            val k1 = inTextureWidth.toFloat() / inTextureHeight
            val k2 = videoWidth.toFloat() / videoHeight
            var scaledInTextureWidth = inTextureWidth
            var scaledInTextureHeight = inTextureHeight
            if (k1 > k2) {
                scaledInTextureHeight = (scaledInTextureWidth / k2).toInt()
            } else {
                scaledInTextureWidth = (scaledInTextureHeight * k2).toInt()
            }
            val params = mainView.videoInTexture.layoutParams as ViewGroup.MarginLayoutParams
            params.width = scaledInTextureWidth
            params.height = scaledInTextureHeight
            mainView.videoInTexture.layoutParams = params


            // Starts the camera preview once per call, when the first format event finds the call
            // not yet transmitting.
            if (activeCallController?.call?.isVideoTransmitting == false) {
                activeCallController?.call?.isVideoTransmitting = true
                C.appHandler!!.post {
                    CallsService.instance?.startVideoPreview(captureSurfaceHandler.surface!!)
                }
            }
            // The first video format event switches the audio to the speaker and shows the camera
            // preview; later events find SPEAKER already set and skip this.
            if (soundOuputState != SoundOuputState.SPEAKER) {
                soundOuputState = SoundOuputState.SPEAKER
                btnSpeaker.setImageResource(Images.speaker_no_sound)
                C.appHandler!!.post {
                    mainView.cameraPreviewTextureHolder.alpha = 1f
                    EventBus.getDefault().post(SpeakerEvent(soundOuputState, activeCallController!!.call!!.uuid!!))
                }
            }
        } else if (event is InviteRejectedMessage) {
            val msg = event.rejectReason
            // Closing is held off until the alert is confirmed or 3 seconds have passed, whichever
            // comes first; either one then finishes the screen if no controllers remain.
            agreedWithRejectError = false
            AlertDialogController(this, null, msg, arrayOf(
                    AlertDialogController.AlertAction("OK", action = {
                        agreedWithRejectError = true
                        if (callControllers.size == 0) {
                            finishDelayed(0)
                        }
                    })), null).show()
            C.appHandler!!.postDelayed({
                agreedWithRejectError = true
                if (callControllers.size == 0) {
                    finishDelayed(0)
                }
            }, 3000)
        }
    }

    internal fun openNumberPicker(mode: ContactsAdapter.RightButtonsMode) {
        // The mode is kept for onNumberPicked. Without an active controller no picker opens, but
        // the mode is still recorded.
        currentNumberPickerMode = mode
        val controller = activeCallController
        if (controller != null) {
            val fragment = BaseNumberPickingFragment.create(controller.call!!.displayName,
                    controller.call!!.displayName,
                    ContactsRealm.ContactsMode.ALL, mode, BaseNumberPickingFragment.ViewsMode.ALL, false)

            // The controller reports to the picker until closeNumberpickerFragments or a back
            // press clears its listener.
            controller.setListener(fragment)

            fragmentsOpenHelper?.replaceFragment(fragment,
                    addToBack = true,
                    clearBackStack = false,
                    openAnimation = Anims.slide_up,
                    closeAnimation = Anims.slide_down)
        }
    }

    /**
     * Looks up the controller for CallsKeeper.activeCallUuid. It is null when that uuid is empty
     * or when syncCalls has not yet made a controller for it.
     */
    internal val activeCallController: InCallController?
        get() {
            val activeCallUuid = CallsKeeper.activeCallUuid
            if (!TextUtils.isEmpty(activeCallUuid)) {
                return callControllers.firstOrNull { it.uuid == activeCallUuid }
            }
            return null
        }

    /**
     * The first controller whose call is ringing and not yet answered, or null.
     */
    private fun getRingingCallController(): InCallController? {
        return callControllers.firstOrNull { it.callState == CallModel.State.INCOMING_RINGING }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val service = CallsService.instance
        // Outside an active call, keys go through default handling.
        if (service != null && service.isActiveCall()) {
            when (keyCode) {

                // Volume keys change the voice-call stream only while the service reports an
                // active call. A handled key does not go on to super.
                KeyEvent.KEYCODE_VOLUME_UP ->
                    audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
                            AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI)

                KeyEvent.KEYCODE_VOLUME_DOWN ->
                    audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
                            AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI)

                else -> return super.onKeyDown(keyCode, event)
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        // Finishing this screen ends the active call. The observers and the wake lock are released
        // with this screen, unless a newer call screen has already taken the observers over.
        if (isFinishing && !isChangingConfigurations && current === this) {
            // hangUp runs before super.onDestroy, so the hang-up event goes out while this
            // instance still owns the observers.
            hangUp()
        }
        super.onDestroy()
        // An older instance destroyed after a newer one's onCreate finds current pointing
        // elsewhere, so it leaves the newer screen's observers in place.
        if (current === this) {
            current = null
            Logger.d(TAG, "CALLS setting null to callsObservation")
            CallsKeeper.callsObservation = null
            CallsKeeper.activeCallObservation = null
        }
        // The wake lock is released whichever instance is destroyed.
        releaseProximityWakelock()
        Logger.d(TAG, "onDestroy")
        isExisting = false
    }

    private fun finishActivity() {
        val km = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        // While the keyguard restricts input, finishAffinity also finishes the activities below
        // this one that share its affinity; otherwise only this screen finishes.
        if (km.inKeyguardRestrictedInputMode()) {
            finishAffinity()
        } else {
            finish()
        }
    }

    /**
     * Pops one back stack entry for each picker found by tag, the dialpad picker first and then
     * the contacts picker, and clears every controller's listener.
     */
    private fun closeNumberpickerFragments() {
        val picker = fragmentManager.findFragmentByTag(NumberPickerContactsFragment::class.java.name) as BaseNumberPickingFragment?
        if (fragmentManager.findFragmentByTag(NumberPickerDialpadFragment::class.java.name) != null) {
            fragmentManager.popBackStack()
        }

        if (picker != null) {
            fragmentManager.popBackStack()
        }

        callControllers.forEach {
            it.setListener(null)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Lets the call screen show over the lock screen and wake the display whenever it is
        // attached to a window.
        window.setFlags(FLAG_SHOW_WHEN_LOCKED or FLAG_TURN_SCREEN_ON, FLAG_SHOW_WHEN_LOCKED or FLAG_TURN_SCREEN_ON)
    }

    override fun onBackPressed() {
        // Checked in order: a search field that takes the back press, then the pickers, a ringing
        // call (declined), an open dialer, and finally the move to the background.
        val searching: SearchingFragment? = fragmentManager.findFragmentById(InCallView.FRAME_HOLDER_ID) as? SearchingFragment
        if (searching != null && searching.handleBackPress()) {
            return
        }

        val callController = activeCallController
        if (fragmentManager.findFragmentByTag(NumberPickerDialpadFragment::class.java.name) != null) {
            fragmentManager.popBackStack()
        } else if (fragmentManager.findFragmentByTag(NumberPickerContactsFragment::class.java.name) != null) {
            fragmentManager.popBackStack()
            callControllers.forEach { it.setListener(null) }
        } else if (callController != null && callController.callState == CallModel.State.INCOMING_RINGING) {
            onDecline()
        } else if (isDialerOpened()) {
            closeDialer()
        } else {
            onBackClick()
        }
    }

    override fun onAccept() {
        // The wake lock and the removal of the ringing fragment happen even if the accept below
        // cannot go ahead.
        acquireProximityWakelock()
        supportFragmentManager.popBackStack()
        val callController = getRingingCallController()
        val service = CallsService.instance
        val manager = AcceptDeclineManager.instance
        // Accepting needs a ringing controller, a running service and an AcceptDeclineManager; the
        // ringing call becomes active and moves to CONNECTING before the manager starts.
        if (callController != null && service != null && manager != null) {
            CallsKeeper.activeCallUuid = callController.uuid
            callController.setUserInfo()
            callController.call!!.answerState = CallModel.AnswerState.ANSWERED
            callController.call!!.state = CallModel.State.CONNECTING
            service.updateNotification(intent, callController.call!!.displayName)
            manager.start()
            // When the accepted call turns out to carry video, the preview starts on the capture
            // surface, at once or after the camera permission result.
            manager.setOnIncomingIfVideoAction {
                if (Constants.videoCalls) {
                    val action: () -> Unit = {
                        captureSurfaceHandler.surface?.let { CallsService.instance?.startVideoPreview(it) }
                    }
                    if (checkVideoPermission()) {
                        action()
                    } else {
                        onVideoPermissionResultAction = action
                    }

                }
            }
        }
    }

    override fun onDecline() {
        // Declining the only call closes the screen; with other calls, only the ringing fragment
        // is removed. In both cases the manager's current call is marked DECLINED and the manager
        // is started.
        if (CallsKeeper.getCallsCount() == 1) {
            finishActivity()
        } else {
            supportFragmentManager.popBackStack()
        }
        AcceptDeclineManager.instance?.currentCall?.answerState = CallModel.AnswerState.DECLINED
        AcceptDeclineManager.instance?.start()
    }

    override fun onHoldAndAccept() {
        // Holds the active call first so the accepted call becomes the only one not on hold.
        holdSecondCall()
        onAccept()
    }

    override fun onEndAndAccept() {
        // Ends the active call, then accepts the ringing one.
        endNotHeldCall()
        onAccept()
    }

    override fun onEndHeldAndAccept() {
        // Ends the waiting call and holds the active one, then accepts.
        endHeldCall()
        onAccept()
    }

    override fun onDialerCallPressed(number: String) {}
    override fun onDialerCallLongPressed(number: String) {}

    override fun onDialerNumberChanged(newNumber: String) {
        // Only the last character is sent, and only when the text did not get shorter. Example:
        // "12" to "123" sends "3"; "123" to "12" sends nothing and just records "12"; clearing the
        // text resets the record.
        if (TextUtils.isEmpty(newNumber)) {
            lastDtmfString = newNumber
            return
        }

        if (lastDtmfString.length > newNumber.length) {
            lastDtmfString = newNumber
            return
        }

        val controller = activeCallController
        if (controller != null) {
            val dtmf = newNumber.substring(newNumber.length - 1)
            EventBus.getDefault().post(DtmfEvent(controller.callUuid, dtmf))
        }

        lastDtmfString = newNumber
    }

    override fun onDialerTappedOnText() {}
    override fun onDialerClosePressed() {
        // Resets the record so that digits typed in the next dialer are sent again.
        lastDtmfString = ""
        closeDialer()
    }

    override fun onNumberPicked(number: String?, displayNumber: String?, contactId: Long) {
        // Picking the user's own SIP number just closes the picker through onBackPressed.
        if (UserStore.instance.sipUser == number) {
            onBackPressed()
            return
        }
        // Both pickers are closed before acting. Transfer sends the picked number, or an empty
        // string when there is none. The conference and quick-dial modes both start an audio call
        // and differ only in the last start argument, true for the conference.
        closeNumberpickerFragments()
        when {
            currentNumberPickerMode == ContactsAdapter.RightButtonsMode.CALL_TRANSFER -> {
                EventBus.getDefault().post(CallTransferEvent(CallsKeeper.activeCallUuid, number ?: ""))
            }
            currentNumberPickerMode == ContactsAdapter.RightButtonsMode.CONF_CALL -> {
                animatedAction{ CallsService.start(this, CallsService.StartServiceCommand.START_AUDIO_CALL,
                        number, displayNumber, null, contactId, true)}
            }
            currentNumberPickerMode == ContactsAdapter.RightButtonsMode.QUICKDIAL -> {
                animatedAction {
                    CallsService.start(this,
                    CallsService.StartServiceCommand.START_AUDIO_CALL,
                    number, displayNumber, null, contactId, false) }
            }
        }
    }

    override fun onConfCallEndClick(uuid: String) {
        // Hangs up one member of a conference row after the controls fade out.
        animatedAction { EventBus.getDefault().post(ToServiceEvent(
                "org.zvonilka.org.zvonilka.ToServiceEvent.SERVICE_HANGUP", uuid)) }
    }

    override fun onConfCallPrivateClick(uuid: String) {
        if (uuid != null) {
            animatedAction {
                // Sends the member's uuid with no second call, after the controls fade out.
                EventBus.getDefault().post(ConnectCallsEvent(uuid, null))
            }
        }
    }

    private fun acquireProximityWakelock() {
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        var wakeLockLevel = PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK
        // Below Lollipop the level comes from the public field by reflection; if that fails, the
        // constant already assigned stays.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Before Lollipop the proximity wake lock level is looked up by reflection
            try {
                wakeLockLevel = PowerManager::class.java.getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK")
                        .getInt(null)
            } catch (ignored: Exception) {
            }
        }
        // A level of 0 or less skips the lock. An existing lock is reused and acquired only when
        // not already held, so repeated calls do not stack acquires.
        if (wakeLockLevel > 0) {
            if (proximityWakeLock == null) {
                proximityWakeLock = powerManager.newWakeLock(wakeLockLevel, javaClass.simpleName)
            }
            if (!proximityWakeLock!!.isHeld) {
                proximityWakeLock!!.acquire()
            }
        }
    }

    private fun releaseProximityWakelock() {
        // The lock object is kept after release, so a later acquire reuses it.
        if (proximityWakeLock != null && proximityWakeLock!!.isHeld) {
            Logger.d(TAG, "releasing wakelock")
            proximityWakeLock!!.release()
        }
    }

    /**
     * Cycles EARPHONE to SPEAKER; SPEAKER to BLUETOOTH when a device is connected, otherwise back
     * to EARPHONE; BLUETOOTH to EARPHONE. The button icon follows each step.
     */
    private fun setCurrentSoundState() {
        if (soundOuputState == SoundOuputState.EARPHONE) {
            soundOuputState = SoundOuputState.SPEAKER
            btnSpeaker.setImageResource(Images.speaker_no_sound)
        } else if (soundOuputState == SoundOuputState.SPEAKER) {
            if (isBluetoothConnected) {
                soundOuputState = SoundOuputState.BLUETOOTH
                btnSpeaker.setImageResource(Images.ic_bluetooth)
            } else {
                soundOuputState = SoundOuputState.EARPHONE
                btnSpeaker.setImageResource(Images.speaker_thumb_enabled)
            }
        } else if (soundOuputState == SoundOuputState.BLUETOOTH) {
            soundOuputState = SoundOuputState.EARPHONE
            btnSpeaker.setImageResource(Images.speaker_thumb_enabled)
        }
    }

    // Fades the call controls out, runs the callback, then fades them back in
    private fun animatedAction(callback: EmptyCallback) {

        // The callback runs only when the 300 ms fade-out ends, and the 300 ms fade-in starts
        // after it, so the controls are hidden while the action takes effect. If the fade-out is
        // cancelled, the callback does not run.
        val animator = ValueAnimator.ofFloat(1f, 0f)
        animator.addUpdateListener { setAlphaToAnimatedViews(it.animatedValue as Float) }
        animator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                callback.call()
                val fadeIn = ValueAnimator.ofFloat(0f, 1f)
                fadeIn.addUpdateListener { setAlphaToAnimatedViews(it.animatedValue as Float) }
                fadeIn.duration = 300
                fadeIn.start()
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator?.duration = 300
        animator?.start()
    }

    /**
     * Covers the buttons, caller texts and the conference list, but not the back or menu buttons.
     */
    internal fun setAlphaToAnimatedViews(alpha: Float) {
        btnCallTransfer.alpha = alpha
        btnDialpad.alpha = alpha
        btnHold.alpha = alpha
        btnMuteMic.alpha = alpha
        btnSpeaker.alpha = alpha
        btnFinishCall.alpha = alpha
        btnConfCall.alpha = alpha
        tvCallerFullName.alpha = alpha
        tvCallStatus.alpha = alpha
        confCallsScrollview.alpha = alpha
    }

    override fun onVideoPermissionGranted(success: Boolean) {
        Logger.d(TAG, "onVideoPermissionGranted")
        // A denied permission leaves the pending video action in place, so a later grant can still
        // run it.
        if (success) {
            CallsService.sipLib?.refreshVideoDevices()
            onVideoPermissionResultAction?.invoke()
            onVideoPermissionResultAction = null
        }
    }

    /**
     * Mirrors FLAG_KEEP_SCREEN_ON; the window flag is touched only when the value actually
     * changes.
     */
    private var keepScreenOn = false
    override fun isKeepScreenOn(): Boolean {
        return keepScreenOn
    }

    override fun setKeepScreenOn(value: Boolean) {
        if (value != keepScreenOn) {
            keepScreenOn = value
            if (value) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
    }

    companion object {

        /**
         * Intent extra keys read by initFromIntent.
         */
        const val CALL_KEY = "call"
        const val IS_OUTGOING_KEY = "is-outgoing"
        const val NUMBER_KEY = "number"
        const val DISPLAY_NUMBER_KEY = "display-number"
        const val CONTACT_ID_KEY = "contact-id"
        const val HOLD_OR_END_ACTION = "hold-or-end-action"
        const val WITH_VIDEO = "with-video"
        /**
         * Member limit checked against CallsKeeper.getGroupMembersCount for the merge item and the
         * conference button.
         */
        private const val MAX_CONF_CALLS = 4
        private val TAG = InCallActivity::class.java.simpleName
        /**
         * True between onResume and onPause of any instance.
         */
        var isShown = false
        var isExisting = false
        /**
         * The most recently created instance, cleared only by that same instance in onDestroy.
         */
        private var current: InCallActivity? = null
    }

}
