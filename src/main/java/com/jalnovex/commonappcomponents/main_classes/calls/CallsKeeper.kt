/*
 * Keeps the process-wide list of calls, where a group entry holds its members in groupedCalls, and
 * tells listeners when the list or the active call changes. addCall and the remove methods change
 * the list and then invoke callsObservation, while each assignment to activeCallUuid invokes
 * activeCallObservation. removeDeepCallWith also dissolves a group left with fewer than two
 * members and then picks a new active call. The find methods search top-level entries and group
 * members, but they differ in how deep they go and in whether a group entry itself can match.
 */
package com.jalnovex.commonappcomponents.main_classes.calls

import android.text.TextUtils
import com.jalnovex.commonappcomponents.main_classes.model.CallModel
import com.jalnovex.commonappcomponents.main_classes.utils.Logger

object CallsKeeper {

    const val MAX_MEMBERS_IN_GROUP = 4
    private val TAG = CallsKeeper::class.java.simpleName
    var activeCallObservation: (()->Unit)? = null // active call uuid
    var callsObservation: (()->Unit)? = null // calls
    /**
     * Every assignment invokes activeCallObservation, including one that sets the same value or
     * null.
     */
    var activeCallUuid: String? = null
        set(value) {
            field = value
            activeCallObservation?.invoke()
        }

    /**
     * The setter is private, but the list itself is mutable, so code holding it can still add or
     * remove entries without callsObservation being invoked.
     */
    var calls: MutableList<CallModel> = mutableListOf()
        private set(value) {
            field = value
        }

    fun addCall(call: CallModel) {
        calls.add(call)
        printCalls()
        callsObservation?.invoke()
    }

    fun getCallsCount(): Int {
        return calls.size
    }

    fun hasGroup(): Boolean {
        return calls.any { it.isGroup }
    }

    /**
     * Looks only at top-level entries, so a call inside a group is left in place; nothing is
     * notified when no entry matches.
     */
    fun removeCallWith(uuid: String) {
        val call = findCallByUUID(calls, uuid, false)
        if (call != null) {
            calls.remove(call)
            callsObservation?.invoke()
        }
    }

    fun removeDeepCallWith(uuid: String) {
        val initialCallsCount = calls.size
        var isGroupRemoved = false
        val call = findCallByUUID(calls, uuid, false)
        if (call != null) {
            calls.remove(call)
            Logger.d(TAG, "CALLS calling callsObservation, callsObservation = null ? ${callsObservation == null}")
            callsObservation?.invoke()
        } else {
            // The uuid is not a top-level entry, so look for a group that directly contains it.
            val group = findGroupForCall(uuid)
            if (group != null) {
                val callInGroup = findCallByUUID(group.groupedCalls, uuid, false)
                if (callInGroup != null) {
                    group.removeCallFromGroup(callInGroup)
                    // A group left with one or zero members is dissolved: any remaining member
                    // moves to the top level and the group entry is dropped. Example: removing B
                    // from [A, G{B, C}] leaves [A, C].
                    if (group.groupedCalls.size < 2) {
                        isGroupRemoved = true
                        calls.addAll(group.groupedCalls)
                        if (group.groupedCalls.size == 1) {
                            group.removeCallFromGroup(group.groupedCalls[0])
                        }
                        calls.remove(group)
                        callsObservation?.invoke()
                    }
                }
            }
        }

        // The size alone can miss a dissolved group. In the example above the list has two entries
        // both before and after, so isGroupRemoved forces the update.
        if (initialCallsCount != calls.size || isGroupRemoved) {
            if (calls.size > 0) {
                // Picks the first call not on hold, or the only call even if it is held. With
                // several calls that are all held, this sets null. An empty list leaves the
                // previous value.
                activeCallUuid = calls.firstOrNull { !it.isHeld || calls.size == 1 }?.uuid
            }
        }

        printCalls()
    }

    /**
     * A null or empty uuid returns null. Otherwise the search covers top-level entries and one
     * level into groups.
     */
    fun findCallByUUID(uuid: String?): CallModel? {
        if (TextUtils.isEmpty(uuid)) {
            return null
        }
        return findCallByUUID(calls, uuid!!, true)
    }

    fun findCallBySessionId(sessionId: Int): CallModel? {
        return findCallBySessionId(calls, sessionId)
    }

    fun findCallByNumber(number: String, isOutgoing: Boolean? = null): CallModel? {
        return findCallByNumber(calls, number, isOutgoing)
    }

    /**
     * Returns the first group that directly contains the uuid; members of nested groups are not
     * examined.
     */
    fun findGroupForCall(uuid: String): CallModel? {
        var group: CallModel? = null
        for (call in calls) {
            if (call.isGroup &&  findCallByUUID(call.groupedCalls, uuid, false) != null) {
                group = call
                break
            }
        }
        return group
    }

    /**
     * An entry with an empty uuid never matches, but when deep is set its members are still
     * searched. Nested searches pass deep = false, so at most one level of grouping is examined.
     */
    private fun findCallByUUID(calls: MutableList<CallModel>, uuid: String, deep: Boolean): CallModel? {
        var foundedCall: CallModel? = null
        for (call in calls) {
            val cuuid = call.uuid
            if (!TextUtils.isEmpty(cuuid)) {
                if (cuuid == uuid) {
                    foundedCall = call
                    break
                }
            }
            if (deep && call.isGroup) {
                foundedCall = findCallByUUID(call.groupedCalls, uuid, false)
                if (foundedCall != null) {
                    break
                }
            }
        }
        return foundedCall
    }

    /**
     * Group entries are never returned themselves; their members are searched recursively at any
     * depth.
     */
    private fun findCallBySessionId(calls: MutableList<CallModel>, sessionId: Int): CallModel? {
        var foundedCall: CallModel? = null
        for (call in calls) {
            if (call.isGroup) {
                foundedCall = findCallBySessionId(call.groupedCalls, sessionId)
                if (foundedCall != null) {
                    break
                }
                continue
            }
            if (call.sessionId == sessionId) {
                foundedCall = call
                break
            }
        }
        return foundedCall
    }

    /**
     * Like the session search, only non-group calls can match. A match needs a non-empty
     * initialNumber equal to number, and when isOutgoing is not null the call's isOutgoing must
     * equal it as well.
     */
    private fun findCallByNumber(
        calls: MutableList<CallModel>,
        number: String,
        isOutgoing: Boolean?
    ): CallModel? {
        var foundedCall: CallModel? = null
        for (call in calls) {
            if (call.isGroup) {
                foundedCall = findCallByNumber(call.groupedCalls, number, isOutgoing)
                if (foundedCall != null) {
                    break
                }
                continue
            }
            val cnumber = call.initialNumber
            val checkFunc = {
                !TextUtils.isEmpty(cnumber) && number == cnumber
            }
            if (isOutgoing != null) {
                if (checkFunc() && call.isOutgoing == isOutgoing) {
                    foundedCall = call
                    break
                }
            } else if (checkFunc()) {
                foundedCall = call
                break
            }
        }
        return foundedCall
    }

    /**
     * Counts the members of the first group only, and returns 0 when no group exists.
     */
    fun getGroupMembersCount(): Int {
        val group = calls.find { it.isGroup }
        if (group != null) {
            return group.groupedCalls.size
        }
        return 0
    }

    fun removeAllCalls() {
        // Replaces the list rather than clearing it, so a reference taken earlier from calls keeps
        // the old entries; no observer is invoked here.
        calls = mutableListOf()
    }

    private fun printCalls() {
        Logger.d(TAG, "CALLS calls info \n" + calls.joinToString(separator = "") { "$it \n" })
    }

}
