/*
 * Tracks one live call: its number, timing, hold, mute, video and answer state. Callers can
 * register callbacks that the property setters run on each change. A call can act as a group by
 * holding other calls in groupedCalls, and adding or removing one notifies groupObservation.
 * Identity rests on uuid alone, so two instances with the same uuid count as one call in lists and
 * sets.
 */
package com.jalnovex.commonappcomponents.main_classes.model

class CallModel(
    var sessionId: Int,
    var number: String,
    var displayNumber: String,
    var uuid: String,
    var contactId: Long
) {
    /**
     * This copies the constructor number once, so later changes to number leave it unchanged.
     */
    var initialNumber: String = number
    var isHangupOnInvite = false
    var startTime: Long = 0
    var startSpeakTime: Long = 0
    var endTime: Long = 0
    var type = 0
    var seconds = 0
    var answerState = AnswerState.IDLE

    var isHeld = false
        set(value) {
            field = value
            if (holdObservation != null) holdObservation!!.invoke()
        }
    var isOnMute = false
        set(value) {
            field = value
            if (muteObservation != null) muteObservation!!.invoke()
        }
    var recordingPath: String? = null
    var withVideo = false
    var isVideoTransmitting = false
        set(value) {
            field = value
            if (value) wasVideoTransmitting = true
        }
    var wasVideoTransmitting = false

    enum class AnswerState {
        ANSWERED, ANSWERED_SOMEWHERE_ELSE, DECLINED, BUSY, IDLE
    }

    var sipDisplayName: String? = null

    var displayName: String? = null

    var displayPhoto: String? = null

    enum class State {
        CONNECTING,
        INCOMING_RINGING,
        RINGING,
        SESSION_PROGRESS,
        SPEAKING,
        HANGED_UP,
        UNDEFINED,
        VIDEO_DECISTION
    }

    var state = State.UNDEFINED
        set(value) {
            field = value
            if (value === State.SPEAKING && onSpeakingAction != null) {
                onSpeakingAction!!.invoke()
                onSpeakingAction = null
            }
            if (stateObservation != null) stateObservation!!.invoke()
        }
    val groupedCalls: MutableList<CallModel> = ArrayList()
    var stateObservation: (() -> Unit)? = null
    var groupObservation: (() -> Unit)? = null
    var holdObservation: (() -> Unit)? = null
    var muteObservation: (() -> Unit)? = null
    var onSpeakingAction: (() -> Unit)? = null

    /**
     * type starts at 0, so this is false until type is set to RecentCall.TYPE_OUTGOING.
     */
    val isOutgoing: Boolean get() = type == RecentCall.TYPE_OUTGOING

    val isGroup: Boolean get() = groupedCalls.size > 0

    /**
     * Removal matches by uuid through equals, and a null argument removes nothing.
     * groupObservation still fires even when nothing was removed.
     */
    fun removeCallFromGroup(call: CallModel?) {
        groupedCalls.remove(call)
        if (groupObservation != null) groupObservation!!.invoke()
    }

    fun addCallToGroup(call: CallModel) {
        groupedCalls.add(call)
        if (groupObservation != null) groupObservation!!.invoke()
    }

    override fun equals(obj: Any?): Boolean {
        return if (obj is CallModel) uuid == obj.uuid else false
    }

    /**
     * For a group, this nests each member's own toString, one line per grouped call.
     */
    override fun toString(): String {
        return if (isGroup) {
            var desc = "Call info group " + groupedCalls.size + " calls"
            for (call in groupedCalls) {
                desc += "    $call\n"
            }
            desc
        } else {
            "Call info number $number session id $sessionId isHeld $isHeld"
        }
    }

    override fun hashCode(): Int {
        // From the uuid alone, as equals compares, so a call changing state keeps its hash.
        return uuid.hashCode()
    }
}
