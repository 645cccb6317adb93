/*
 * Tracks the presence state of phone numbers for the UI and notifies registered listeners when any
 * state changes. A lookup through getOnlineStateFor answers from the cache in currentStates. On a
 * miss with a connected calls service it posts a subscribe event over EventBus and remembers the
 * number in numbersQueue. With no connected service it parks the number until sipRegistered
 * replays it. Status updates come back through manageStateFor, which stores the mapped state and
 * triggers throttled callbacks on C.appHandler. manageView then renders a state onto an
 * OnlineStatusView.
 */
package com.jalnovex.commonappcomponents.main_classes.managers

import android.view.View

import com.jalnovex.commonappcomponents.main_classes.calls.CallsService
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Constants
import com.jalnovex.commonappcomponents.main_classes.constants.colorFromRes
import com.jalnovex.commonappcomponents.main_classes.events.SubscribeUnsubscribeEvent
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.OnlineStatusView
import com.jalnovex.commonappcomponents.main_classes.utils.Logger

import java.util.Locale

import org.greenrobot.eventbus.EventBus

object OnlineStateManager {
    val currentStates: MutableMap<String, OnlineState> = mutableMapOf()
    val callbacks: MutableList<OnlineStateProtocol> = mutableListOf()

    /**
     * The subscription queue is trimmed when count + 1 reaches this value, so it holds at most 31
     * numbers: at 31 entries the oldest is dropped before the new one is added.
     */
    val MAX_SUBS = 32
    private val numbersQueue: MutableList<String> = mutableListOf()
    private val registerAfterSipConnected: MutableList<String> = mutableListOf()

    interface OnlineStateProtocol {
        fun onlineStateManagerStatesChanged()
    }

    enum class OnlineState {
        OFFLINE,
        ONLINE_AVAILABLE,
        ONLINE_IN_CALL,
        ONLINE_CALLING,
        ONLINE_INCOMING_RINGING
    }

    fun sipRegistered() {
        // A copy is taken first because clearSubscribtions empties registerAfterSipConnected;
        // iterating the live list would replay nothing.
        val registerNow = registerAfterSipConnected.toList()
        clearSubscribtions()
        for (contact in registerNow) {
            getOnlineStateFor(contact)
        }
    }

    fun clearSubscribtions() {
        registerAfterSipConnected.clear()
        for (number in numbersQueue) {
            EventBus.getDefault().post(SubscribeUnsubscribeEvent("org.zvonilka.org.zvonilka.ToServiceEvent.UNSUBSCRIBE_FROM_NUMBER", number))
        }
        numbersQueue.clear()
        currentStates.clear()
        manageCallbackExecution()
    }

    /**
     * Only state 1 and state 2 change anything; any other input returns without storing or
     * notifying. The checks for state 1 run in order, so "On the phone, call waiting" contains
     * "call" and becomes ONLINE_CALLING, not ONLINE_IN_CALL.
     */
    fun manageStateFor(number: String, state: Int, statusText: String) {
        val redefinedState: OnlineState
        if (state == 1) {
            val localState = statusText.lowercase(Locale.getDefault())
            if (localState.contains("on the phone") && !localState.contains("call")) {
                redefinedState = OnlineState.ONLINE_IN_CALL
            }
            else if (localState.contains("call")) {
                redefinedState = OnlineState.ONLINE_CALLING
            }
            else if (localState.contains("ring")) {
                redefinedState = OnlineState.ONLINE_INCOMING_RINGING
            }
            else {
                redefinedState = OnlineState.ONLINE_AVAILABLE
            }
        }
        else if (state == 2 && statusText.lowercase(Locale.getDefault()).contains("unregistered")) {
            redefinedState = OnlineState.OFFLINE
        }
        else {
            return
        }

        currentStates.set(number, redefinedState)
        manageCallbackExecution()
    }

    private var working = false
    private var queuedNotification = false
    /**
     * The first call fires at once and opens a 500 ms window. Further calls in that window only
     * set a flag, and at the window's end one extra fire happens if the flag is set. For example,
     * three updates within 100 ms give two notifications.
     */
    private fun manageCallbackExecution() {
        if (working) {
            queuedNotification = true
        }
        else {
            working = true
            fireCallbacks()
            C.appHandler!!.postDelayed({
                working = false
                if (queuedNotification) {
                    queuedNotification = false
                    fireCallbacks()
                }
            }, 500)
        }
    }

    /**
     * A number not yet cached always yields OFFLINE here; its real state arrives later through
     * manageStateFor and listener callbacks.
     */
    fun getOnlineStateFor(number: String): OnlineState {
        if (Constants.isDebug) return OnlineState.OFFLINE

        if (number.isEmpty()) {
            return OnlineState.OFFLINE
        }

        var numberToCheck = number
        // Only the part after the last "*" is tracked, so "abc*123" is cached and subscribed as
        // "123".
        val alfaNumsplit = number.split("*")
        if (alfaNumsplit.count() > 1) {
            numberToCheck = alfaNumsplit.last()
        }

        currentStates[numberToCheck]?.let {
            return it
        }

        val service = CallsService.instance
        if (service != null && service.isConnected()) {
            Logger.d("subscribe_manage", "my buddy count = ${numbersQueue.count()}")
            if (numbersQueue.count() + 1 >= MAX_SUBS) {
                // drop the oldest subscription to stay under the limit
                val number = numbersQueue.removeFirst()
                currentStates.remove(number)
                Logger.d("subscribe_manage", "sending u $number current $currentStates")
                EventBus.getDefault().post(SubscribeUnsubscribeEvent("org.zvonilka.org.zvonilka.ToServiceEvent.UNSUBSCRIBE_FROM_NUMBER", number))
            }
            // The OFFLINE placeholder makes repeat lookups hit the cache and not subscribe again.
            currentStates[numberToCheck] = OnlineState.OFFLINE
            numbersQueue.add(numberToCheck)
            //we should subscribe to
            Logger.d("subscribe_manage", "sending s $numberToCheck current $currentStates")
            EventBus.getDefault().post(SubscribeUnsubscribeEvent("org.zvonilka.org.zvonilka.ToServiceEvent.SUBSCRIBE_TO_NUMBER", numberToCheck))
        }
        else {
            // Without a connected service, the number is kept once, without duplicates, for
            // sipRegistered to subscribe later.
            if (!registerAfterSipConnected.contains(numberToCheck)) { registerAfterSipConnected.add(numberToCheck) }
        }
        return OnlineState.OFFLINE
    }

    fun manageView(state: OnlineState, view: OnlineStatusView) {
        if (state == OnlineState.OFFLINE) {
            view.visibility = View.GONE
        }
        else {
            // ONLINE_IN_CALL falls to the else branch and shows red.
            val color = when (state) {
                OnlineState.ONLINE_AVAILABLE -> Colors.green1
                OnlineState.ONLINE_CALLING -> Colors.blue1
                OnlineState.ONLINE_INCOMING_RINGING -> Colors.orange1
                else -> Colors.red1
            }
            view.dotView.circleDrawer.paint.color = color.colorFromRes(view.context)
            view.dotView.invalidate()
            view.visibility = View.VISIBLE
        }
    }

    private fun fireCallbacks() {
        // Callbacks run later on the handler's thread and see the callbacks list as it is at that
        // moment.
        C.appHandler!!.post {
            for (callback in callbacks) {
                callback.onlineStateManagerStatesChanged()
            }
        }
    }

    /**
     * Unlike clearSubscribtions, this posts no unsubscribe events and notifies no listeners.
     */
    fun clear() {
        currentStates.clear()
        registerAfterSipConnected.clear()
        numbersQueue.clear()
    }
}
