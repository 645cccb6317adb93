/*
 * Schedules the connection of every pair of calls in a conference, and the disconnection of one
 * call from a group's speaking members, through a CallsConnector. Each connect or disconnect is
 * posted to C.appHandler with a 500 ms delay. When some calls are not yet SPEAKING, connection is
 * deferred by storing the action on those calls as onSpeakingAction. disconnectCallFromGroup
 * clears that field on members that are not speaking.
 */
package com.jalnovex.commonappcomponents.main_classes.calls

import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.model.CallModel

class ConfConnectManager(
    private val mCallsConnector: CallsConnector
) {

    interface CallsConnector {
        fun connectCalls(call1: CallModel, call2: CallModel)
        fun disconnectCalls(call1: CallModel, call2: CallModel)
    }

    /**
     * An unordered pair: (a, b) equals (b, a), so the contains check keeps one entry per pair.
     */
    private inner class CallPair(val mCall1: CallModel, val mCall2: CallModel) {
        override fun equals(other: Any?): Boolean {
            if (other !is CallPair) {
                return false
            }
            return (mCall1 == other.mCall1 && mCall2 == other.mCall2)
                    || (mCall1 == other.mCall2 && mCall2 == other.mCall1 )
        }

        override fun hashCode(): Int {
            // A sum ignores order too, so (a, b) and (b, a) hash alike.
            return mCall1.hashCode() + mCall2.hashCode()
        }
    }

    fun connectCalls(calls: List<CallModel>) {
        val connectActions: MutableList<() -> Unit> = mutableListOf()
        val pairsToConnect = mutableListOf<CallPair>()
        val callsWithoutSpeaking = mutableListOf<CallModel>()
        // Every distinct pair is collected once: three calls give three pairs, and n calls give
        // n(n-1)/2.
        for (call1 in calls) {
            if (call1.state != CallModel.State.SPEAKING) {
                callsWithoutSpeaking.add(call1)
            }
            for (call2 in calls) {
                if (call1 != call2) {
                    val pair = CallPair(call1, call2)
                    if (!pairsToConnect.contains(pair)) {
                        pairsToConnect.add(pair)
                    }
                }
            }
        }

        for (pair in pairsToConnect) {
            connectActions.add {
                // When appHandler is null, nothing is posted.
                C.appHandler?.postDelayed(
                    {
                        mCallsConnector.connectCalls(pair.mCall1, pair.mCall2)
                    },
                    500L
                )
            }
        }

        // One closure posts every pair. The same instance is assigned to each call that is not
        // SPEAKING, and it runs at once when all calls are speaking.
        val onSpeakingAction = {
            connectActions.forEach { it.invoke() }
        }

        if (callsWithoutSpeaking.size > 0) {
            for (callModel in callsWithoutSpeaking) {
                callModel.onSpeakingAction = onSpeakingAction
            }
        } else {
            onSpeakingAction()
        }
    }

    fun disconnectCallFromGroup(call: CallModel, group: CallModel) {
        val groupedCalls = group.groupedCalls
        // Only SPEAKING members other than call are disconnected from it. Any member that is not
        // SPEAKING, call included, loses its pending onSpeakingAction. Group membership is not
        // changed here.
        for (groupedCall in groupedCalls) {
            if (groupedCall.state == CallModel.State.SPEAKING) {
                if (groupedCall != call) {
                    C.appHandler?.postDelayed(
                        {
                            mCallsConnector.disconnectCalls(groupedCall, call)
                        },
                        500L
                    )
                }
            } else {
                groupedCall.onSpeakingAction = null
            }
        }
    }

}
