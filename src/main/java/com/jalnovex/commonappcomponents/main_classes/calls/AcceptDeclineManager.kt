package com.jalnovex.commonappcomponents.main_classes.calls

import com.jalnovex.commonappcomponents.main_classes.api.tasks.AnswerTask
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.events.AnswerCallEvent
import com.jalnovex.commonappcomponents.main_classes.events.ToServiceEvent
import com.jalnovex.commonappcomponents.main_classes.model.CallModel
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import org.greenrobot.eventbus.EventBus

/**
 * One incoming call, from its push or INVITE to the user's answer. While an instance exists a
 * second "bridge" push is ignored and the SIP account stays registered. start() carries out the
 * answer the screen put in currentCall's answerState: ANSWERED tells the server this device
 * answers (AnswerTask) and has CallsService answer, DECLINED has it reject the call.
 */
class AcceptDeclineManager private constructor(val callerNumber: String?, val callerName: String?) {

    enum class IncomingCallState {
        IDLE, WAITING_FOR_INVITE, RINGING, ANSWERING, DECLINING
    }

    var incomingCallState = IncomingCallState.IDLE
        private set
    var currentCall: CallModel? = null
        private set
    private var onIncomingIfVideoAction: (() -> Unit)? = null
    private var answeredWithVideo = false

    /** Runs once the call is answered, if it carries video (at once when it already is). */
    fun setOnIncomingIfVideoAction(action: () -> Unit) {
        if (answeredWithVideo) action() else onIncomingIfVideoAction = action
    }

    fun start() {
        val call = currentCall ?: return
        when (call.answerState) {
            CallModel.AnswerState.ANSWERED -> {
                incomingCallState = IncomingCallState.ANSWERING
                val userStore = UserStore.instance
                AnswerTask(null, userStore.extensionId, userStore.sipPassword, userStore.endpointId).execute()
                EventBus.getDefault().post(AnswerCallEvent(call.uuid, call.withVideo))
                answeredWithVideo = call.withVideo
                if (call.withVideo) onIncomingIfVideoAction?.invoke()
                finish()
            }
            CallModel.AnswerState.DECLINED -> {
                incomingCallState = IncomingCallState.DECLINING
                EventBus.getDefault().post(ToServiceEvent(ToServiceEvent.SERVICE_HANGUP, call.uuid))
                finish()
            }
            else -> {}
        }
    }

    fun finish() {
        incomingCallState = IncomingCallState.IDLE
        if (instance === this) instance = null
        // A wait that ends with no call left takes down the pushed call's notification.
        if (CallsKeeper.getCallsCount() == 0) CallsService.instance?.stopForeground(true)
    }

    companion object {
        /** How long a pushed call waits for its INVITE. */
        private const val INVITE_TIMEOUT = 30_000L

        var instance: AcceptDeclineManager? = null
            private set

        /** A "bridge" push announced a call; its INVITE comes once the account is registered. */
        fun waitForInvite(callerNumber: String?, callerName: String?): AcceptDeclineManager {
            instance?.let { return it }
            val manager = AcceptDeclineManager(callerNumber, callerName)
            manager.incomingCallState = IncomingCallState.WAITING_FOR_INVITE
            instance = manager
            C.appHandler?.postDelayed({
                if (manager.incomingCallState == IncomingCallState.WAITING_FOR_INVITE) manager.finish()
            }, INVITE_TIMEOUT)
            return manager
        }

        /**
         * An INVITE arrived. It becomes the current call unless another one is still ringing; the
         * manager returned then keeps that one.
         */
        fun ringing(call: CallModel): AcceptDeclineManager {
            val manager = instance ?: AcceptDeclineManager(call.number, call.sipDisplayName)
            if (manager.currentCall == null) {
                if (call.sipDisplayName.isNullOrEmpty()) call.sipDisplayName = manager.callerName
                manager.currentCall = call
                manager.incomingCallState = IncomingCallState.RINGING
            }
            instance = manager
            return manager
        }
    }
}
