/*
 * Keeps the in-call screen in step with one CallModel: the constructor registers
 * updateUIAccordingToState as the call's state, hold and mute observer, and each callback redraws
 * the name, status text, button icons, button swaps and video controls from the model. Updates
 * happen only while this call, or the group holding it, is the active call in CallsKeeper, and
 * stop for good once invalidate is called. For a group call, a ConfCallUIController lists the
 * member calls, each with its own view-less InCallController, and is re-synced whenever the group
 * changes. While speaking, a Timer adds one second per tick through C.appHandler and stops when
 * the call hangs up.
 */
package com.jalnovex.commonappcomponents.main_classes.calls

import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.calls.video.VideoControlsHideManager
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.model.CallModel
import com.jalnovex.commonappcomponents.main_classes.ui.tools.ConfCallBlinkManager
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.in_call.InCallButtonsHolder
import com.jalnovex.commonappcomponents.main_classes.utils.Logger
import com.jalnovex.commonappcomponents.main_classes.utils.Utils
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

/**
 * Objects of this class is responsible for changing the state of
 * the in-call UI-objects.
 */
class InCallController(
    val call: CallModel,
    var tvDisplayName: TextView? = null,
    var tvCallStatus: TextView? = null,
    var ivAvatar: ImageView? = null,
    /**
     * Call hold button.
     */
    var btnHold: ImageButton? = null,
    /**
     * Microphone button.
     */
    var btnMicrophone: ImageButton? = null,
    /**
     * Dialpad keyboard button.
     */
    var btnKeyboard: ImageButton? = null,
    /**
     * Call transfer button.
     */
    var btnCallTransfer: ImageButton? = null,
    /**
     * Conference call button.
     */
    var btnConfCall: ImageButton? = null,
    /**
     * Back button.
     */
    var btnBack: View? = null,
    /**
     * Menu button.
     */
    var btnMenu: View? = null,
    /**
     * Vertically scrollable view for showing grouped calls
     */
    private val confCallsScrollView: ScrollView? = null,
    /**
     * Video window. This manager is responsible for showing/hiding
     * UI-objects, that stated above, taking into account touches on
     * the screen.
     */
    var videoControlsHideManager: VideoControlsHideManager? = null,
    /**
     * Reference to the object, that is responsible for asking the client's
     * code, if the screen is ought to be kept on.
     */
    var isKeepScreenOn: IsKeepScreenOn? = null,
    confCallListener: ConfCallUIController.ConfCallButtonsTapListener? = null
) {

    companion object {
        private const val TAG = "InCallController"
    }

    /**
     * Callback to the client's code, used by manageVideoViews to read and switch the
     * keep-screen-on flag while video is sent.
     */
    interface IsKeepScreenOn {

        fun isKeepScreenOn(): Boolean

        fun setKeepScreenOn(keepScreenOn: Boolean)

    }

    /**
     * A timer which sends [TimeUpdateTimerTask] every second.
     * Created when call state becomes [CallModel.State.SPEAKING]
     * and canceled when state becomes [CallModel.State.HANGED_UP].
     */
    private var timer: Timer? = null
    /**
     * Set only by invalidate and never cleared, so after that needToUpdateUi always returns false
     * and no view is touched again.
     */
    private var isInvalidated = false
    val callState
        get() = call.state
    /**
     * Keeps its last value across updates: states in the else branch do not set it, so the
     * previous status text is shown again.
     */
    private var callStateString: String? = null

    val uuid: String
        get() = call.uuid
    val callUuid: String
        get() = call.uuid

    var confCallBlinkManager: ConfCallBlinkManager? = null
    private var confCallsUiManager: ConfCallUIController? = null

    /**
     * Result of the last state update, reused by maybeManageButtonsForConfCall to pick icons after
     * it swaps buttons.
     */
    var lastButtonsEnabled = false

    interface InCallControllerListener {
        fun onStateChanged(callState: CallModel.State?, callStateString: String?)
    }

    private var externalListener: InCallControllerListener? = null

    fun setListener(externalListener: InCallControllerListener?) {
        this.externalListener = externalListener
    }

    init {
        // The three observers are assigned before the group sync and the first update, so later
        // model changes reach this controller.
        call.stateObservation = ::updateUIAccordingToState
        call.holdObservation = ::updateUIAccordingToState
        call.muteObservation = ::updateUIAccordingToState

        if (call.isGroup) {
            // A group call needs confCallsScrollView; if it is null here, the not-null assertion
            // throws and construction fails.
            confCallsUiManager =
                ConfCallUIController(confCallsScrollView!!, confCallListener)
            call.groupObservation = ::syncGroupCalls
            syncGroupCalls()
        }

        updateUIAccordingToState()
    }

    /**
     * Reconciles the group's calls with the rows of confCallsUiManager by uuid: rows with no
     * matching call are removed and calls with no row are added, so a second run with the same
     * group changes nothing.
     */
    private fun syncGroupCalls() {
        confCallsUiManager?.apply {
            val externalCalls = call.groupedCalls
            // Sorts call.groupedCalls itself by ascending startTime, so calls are added to the
            // list in the order they started.
            externalCalls.sortWith { lhs, rhs ->
                /* Sort ascending by start time */
                return@sortWith (lhs.startTime - rhs.startTime).toInt()
            }

            // Rows are matched by identifier, which addCall below receives as the call's uuid.
            val internalCallsModels = models
            val notFoundExternals = ArrayList<CallModel>()
            val needRemove = ArrayList<String>()

            for (external in externalCalls) {
                val anyInternal = internalCallsModels.any {
                    external.uuid == (it.identifier)
                }
                if (!anyInternal) {
                    notFoundExternals.add(external)
                }
            }

            for (internal in internalCallsModels) {
                val anyExternal = externalCalls.any {
                    it.uuid == internal.identifier
                }
                if (!anyExternal) {
                    needRemove.add(internal.identifier)
                }
            }

            if (needRemove.size > 0) {
                for (r in needRemove) {
                    removeCall(r)
                }
            }
            if (notFoundExternals.size > 0) {
                for (e in notFoundExternals) {
                    // Each new row gets a controller built with only the call, so its views are
                    // all null; its init also replaces that call's observers with its own.
                    addCall(
                        e.uuid,
                        InCallController(e)
                    )
                }
            }

            Logger.d(TAG, "synced calls in group. calls count ${getCallsCount()}")
        }
    }

    /**
     * A group shows the group_call string with the member count, e.g. three grouped calls give
     * that text followed by " (3)"; a single call shows its displayName.
     */
    private fun updateDisplayName() {
        if (call.isGroup) {
            tvDisplayName?.apply {
                val title =
                    String.format(Locale.getDefault(),
                        "%s (%d)", R.string.group_call.stringFromRes(), call.groupedCalls.size)
                text = title
            }
        }
        else {
            tvDisplayName?.apply {
                text = call.displayName
            }
        }
    }

    fun setUserInfo() {
        Logger.d(TAG, "setUserInfo displayName = ${call.displayName}")
        updateDisplayName()
        // The avatar is set only when displayPhoto is not empty; otherwise the image already in
        // ivAvatar stays.
        if (!TextUtils.isEmpty(call.displayPhoto)) {
            ivAvatar?.setImageURI(Uri.parse(call.displayPhoto))
        }
    }

    /**
     * Decides whether this controller may draw: it must not be invalidated, CallsKeeper must have
     * an active uuid, and that uuid must be this call's or its group's. E.g. active "G", this call
     * "A" inside group "G": true; active "B": false.
     */
    private fun needToUpdateUi(): Boolean {
        if (isInvalidated) return false

        val activeCallUuid = CallsKeeper.activeCallUuid
        if (TextUtils.isEmpty(activeCallUuid)) return false

        if (activeCallUuid == uuid) return true
        val callHasGroup = CallsKeeper.findGroupForCall(uuid)
        if (null != callHasGroup && callHasGroup.uuid == activeCallUuid) return true

        return false
    }

    /**
     * Main redraw, run by the model observers and each timer tick; most states set the status text
     * and whether buttons are enabled, and then everything is redrawn in one fixed order.
     */
    fun updateUIAccordingToState() {
        if (!needToUpdateUi()) return
        var speaking = true

        // Only a top-level call controls the group list's visibility; a member of a group leaves
        // it to the group's controller.
        if (!isPartOfGroup()) {
            if (!call.isGroup)
                confCallsScrollView?.visibility = View.INVISIBLE
            else
                confCallsScrollView?.visibility = View.VISIBLE
        }

        when (callState) {
            // Returns before any drawing, so an incoming ringing call changes no text or button
            // and the listener is not told.
            CallModel.State.INCOMING_RINGING -> {
                return
            }
            CallModel.State.CONNECTING -> {
                speaking = false
                callStateString = R.string.connect.stringFromRes()
                confCallBlinkManager?.start()
            }
            CallModel.State.RINGING -> {
                speaking = false
                callStateString = R.string.calling.stringFromRes()
                confCallBlinkManager?.start()
            }
            CallModel.State.SESSION_PROGRESS -> {
                speaking = false
                callStateString = R.string.calling.stringFromRes()

                // From session progress on, the dialpad button is made visible while other buttons
                // stay disabled; setImageButtonsEnabled keeps its icon enabled in this state.
                btnKeyboard?.apply {
                    if (visibility != View.VISIBLE)
                        visibility = View.VISIBLE
                }
            }
            CallModel.State.SPEAKING -> {
                confCallBlinkManager?.stop()
                // Only speaking leaves speaking true, which enables the buttons; the status text
                // is the elapsed call.seconds.
                callStateString = Utils.formatSeconds(call.seconds)
                if (timer == null)
                    startTimer()
            }
            // Hang-up stops the timer and blink and shows the ended text; the next timer tick, if
            // one is already queued, also invalidates the controller.
            CallModel.State.HANGED_UP -> {
                speaking = false
                confCallBlinkManager?.stop()
                stopTimer()

                callStateString = R.string.call_ended.stringFromRes()
            }
            else -> speaking = false
        }

        lastButtonsEnabled = speaking

        updateDisplayName()
        showCallStatus(callStateString)

        // Icons are set before maybeManageButtonsForConfCall, which may replace the keyboard
        // button's icon when it swaps roles.
        setImageButtonsEnabled(lastButtonsEnabled)

        if (call.withVideo) manageVideoViews()
        maybeManageButtonsForConfCall()

        // The listener gets the same state and text just drawn, and only when needToUpdateUi
        // allowed the update.
        externalListener?.onStateChanged(callState, callStateString)
    }

    private fun startTimer() {
        if (null == timer)
            timer = Timer().apply {
                // First tick after one second, then one per second; the null check stops a second
                // timer from being scheduled.
                schedule(TimeUpdateTimerTask(), 1000L, 1000L)
            }
    }

    private fun stopTimer() {
        timer?.cancel()
        timer = null
    }

    /**
     * Enabled hold and mic icons show a crossed image while the call is held or muted; disabled
     * ones show a plain disabled image.
     */
    private fun setImageButtonsEnabled(enabled: Boolean) {

        btnHold?.let {
            val holdImage = if (enabled) {
                if (call.isHeld)
                    Images.pause_icon_crossed
                else
                    Images.pause_icon_enabled
            } else
                Images.pause_icon_disabled
            it.setImageResource(holdImage)
        }
        btnMicrophone?.let {
            val micImage = if (enabled) {
                if (call.isOnMute)
                    Images.microfon_icon_crossed
                else
                    Images.microfon_icon_enabled
            } else
                Images.microfon_icon_disabled
            it.setImageResource(micImage)
        }
        btnCallTransfer?.let {
            val transferImage = if (enabled)
                Images.btn_selector_call_transfer else Images.call_transfer_disabled
            it.setImageResource(transferImage)
        }

        if (call.isGroup) {
            // In a group the keyboard button has been swapped into the conference role, so it gets
            // the conference icon instead.
            setImageForConfCall(enabled, btnKeyboard)
        } else {
            setImageForConfCall(enabled, btnConfCall)
            btnKeyboard?.apply {
                val keyboardImage = if (enabled || callState == CallModel.State.SESSION_PROGRESS)
                    Images.btn_selector_keyboard else Images.dialpad_icon_disabled
                setImageResource(keyboardImage)
            }
        }
    }

    private fun setImageForConfCall(enabled: Boolean, imageButton: ImageButton?) {
        imageButton?.apply {
            // The conference icon is active only when buttons are enabled and either this group
            // has fewer than 4 calls or this single call is not in a group and CallsKeeper holds
            // no group. E.g. a group with 3 calls: active; 4 calls: disabled.
            val resId = if (enabled &&
                ((call.isGroup && call.groupedCalls.size < 4)
                        || (!call.isGroup && !CallsKeeper.hasGroup()))
            )
                Images.conf_call_icon_selector
            else
                Images.conf_call_disabled
            setImageResource(resId)
        }
    }

    private fun showCallStatus(callStatusString: String?) {
        tvCallStatus?.apply {
            text = callStatusString
        }
    }

    /**
     * Swaps the keyboard and conference call buttons by their ids
     * (1 for the keyboard position, 2 for the conference call position)
     * when the call turns into a group call or back.
     */
    private fun maybeManageButtonsForConfCall() {
        btnKeyboard?.apply {
            if (null != btnConfCall) {
                // True when the ids are already swapped, so each branch below runs once per change
                // between single and group call.
                val viewsComparison = id == InCallButtonsHolder.CONF_CALL &&
                        btnConfCall!!.id == InCallButtonsHolder.DIALPAD
                if (call.isGroup && !viewsComparison) {
                    id = InCallButtonsHolder.CONF_CALL
                    btnConfCall?.id = InCallButtonsHolder.DIALPAD
                    setImageResource(if (lastButtonsEnabled) Images.conf_call_icon_selector
                    else Images.conf_call_disabled)
                    btnCallTransfer?.visibility = View.INVISIBLE
                    btnConfCall?.visibility = View.INVISIBLE
                } else if (!call.isGroup && viewsComparison) {
                    id = InCallButtonsHolder.DIALPAD
                    btnConfCall?.id = InCallButtonsHolder.CONF_CALL
                    setImageResource(if (lastButtonsEnabled) Images.btn_selector_keyboard
                    else Images.dialpad_icon_disabled)
                    btnCallTransfer?.visibility = View.VISIBLE
                    btnConfCall?.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun manageVideoViews() {
        // While video is sent, the side buttons are hidden and the hide manager moves from
        // INACTIVE to INVISIBLE; any other mode is left as is.
        if (call.isVideoTransmitting) {
            btnCallTransfer?.visibility = View.INVISIBLE
            btnBack?.visibility = View.INVISIBLE
            btnMenu?.visibility = View.INVISIBLE
            btnHold?.visibility = View.INVISIBLE
            btnKeyboard?.visibility = View.INVISIBLE
            btnConfCall?.visibility = View.INVISIBLE
            videoControlsHideManager?.also {
                if (it.mode == VideoControlsHideManager.VideoControlsHideMode.INACTIVE) {
                    it.mode = VideoControlsHideManager.VideoControlsHideMode.INVISIBLE
                }
            }

            // The flag is written only when it differs from the wanted value.
            isKeepScreenOn?.apply {
                if (!isKeepScreenOn())
                    setKeepScreenOn(true)
            }

        } else {
            btnCallTransfer?.visibility = View.VISIBLE
            btnBack?.visibility = View.VISIBLE
            btnMenu?.visibility = View.VISIBLE
            btnHold?.visibility = View.VISIBLE
            btnKeyboard?.visibility = View.VISIBLE
            btnConfCall?.visibility = View.VISIBLE
            // With no video sent, all these buttons are shown again and the hide manager is set
            // back to INACTIVE.
            videoControlsHideManager?.mode = VideoControlsHideManager.VideoControlsHideMode.INACTIVE

            isKeepScreenOn?.apply {
                if (isKeepScreenOn())
                    setKeepScreenOn(false)
            }
        }
    }

    /**
     * True when CallsKeeper finds a group that holds this call.
     */
    private fun isPartOfGroup(): Boolean {
        return null != CallsKeeper.findGroupForCall(call.uuid)
    }

    /**
     * Marks this controller as invalidated, so it no longer updates the UI,
     * and stops the timer.
     */
    fun invalidate() {
        // Stops all further drawing and the seconds counter; the controller cannot be re-enabled.
        isInvalidated = true
        stopTimer()
    }

    //***************************************************************************
    // Inner classes
    //***************************************************************************

    private inner class TimeUpdateTimerTask : TimerTask() {
        override fun run() {
            // The tick runs on the Timer thread, so the count and redraw are posted to
            // C.appHandler instead of run there.
            C.appHandler?.post {
                when {
                    // Seconds grow only while speaking and not invalidated, so a hold-up in any
                    // other state does not add time.
                    callState === CallModel.State.SPEAKING && !isInvalidated -> {
                        call.seconds = call.seconds + 1
                    }
                }

                updateUIAccordingToState()

                // Once the call has hung up, the controller is invalidated, which also cancels
                // this timer.
                if (callState === CallModel.State.HANGED_UP) {
                    invalidate()
                }
            }

        }
    }

}
