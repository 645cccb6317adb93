/*
 * Turns the chat input's trailing button into a send button or a hold-to-record control. Text
 * edits switch between the send button and the mic/video icon. The touch listener on the icon
 * holder is the entry point: a down posts a delayed start, and a release before it runs toggles
 * voice/video mode. If the press is held, the recording bar, lock icon and a growing translucent
 * circle slide in and a one-second Timer starts. Dragging up locks recording, dragging left
 * cancels, and an unlocked release submits; every submit and cancel path calls endActions before
 * notifying the listener.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.tools

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.CircleView
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.swipe_button.utils.animations_utils.AnimationListenerAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.swipe_button.utils.animations_utils.Animations
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.one_chat.VoiceRecordingControlsHolder
import com.jalnovex.commonappcomponents.main_classes.utils.AndroidUtils
import com.jalnovex.commonappcomponents.main_classes.utils.Logger
import com.jalnovex.commonappcomponents.main_classes.utils.Utils
import com.jalnovex.commonappcomponents.main_classes.utils.ViewUtils

import java.util.Timer
import java.util.TimerTask

import kotlin.math.abs
import kotlin.math.sqrt

/**
 * recordingViewsHolder and ivLockIcon must carry FrameLayout.LayoutParams, because their margins
 * are cast and animated; a null listener just means no callbacks are delivered.
 */
class VoiceMessageViewsController(
    private val activity: Activity,
    private val listener: VoiceRecordingControlsListener?,
    private val sendMessageButton: View,
    private val voiceMessageIconViewHolder: View,
    private val voiceMessageIconView: ImageView,
    private val ivLockIcon: View,
    private val inputMessageEditText: EditText,
    private val globalHolder: FrameLayout,
    private val recordingViewsHolder: VoiceRecordingControlsHolder
) {

    /**
     * Which media the hold gesture records; a short tap on the icon flips between the two.
     */
    enum class ButtonMode {
        VOICE,
        VIDEO
    }

    /**
     * The setter runs on every assignment, so the icon is reset and the listener notified even
     * when the value does not change.
     */
    var buttonMode: ButtonMode = ButtonMode.VOICE
        set(value) {
            field = value
            voiceMessageIconView.setImageResource(if (value == ButtonMode.VOICE) Images.mic_icon else Images.video_icon)
            listener?.onVoiceRecordingControlsSwitchedMode()
        }
    /**
     * Kept so that a release within the 200 ms delay can remove it from C.appHandler before it
     * runs.
     */
    private var startMotionAction: Runnable? = null
    private var roundedView: CircleView? = null
    private var roundedViewHolder: FrameLayout? = null
    /**
     * Sizes are converted from dp once; the circle scales up to 1.5 times roundedViewSize, 180 dp,
     * which fits inside the 250 dp holder.
     */
    private val roundedViewHolderSize = AndroidUtils.dpToPx(activity, 250f).toInt()
    private val roundedViewSize = AndroidUtils.dpToPx(activity, 120f).toInt()
    private val recordingViewsHolderHeight = AndroidUtils.dpToPx(activity, 60f).toInt()
    private val lockIconMargin = AndroidUtils.dpToPx(activity, 35f).toInt()
    private val lockTrashold = AndroidUtils.dpToPx(activity, 150f).toInt()
    /**
     * Touch-down point in the icon holder's own coordinates, used as the origin of the drag
     * distance.
     */
    private var initialTouchX = 0
    private var initialTouchY = 0
    /**
     * Text as it was before the latest edit, compared in afterTextChanged to spot empty/non-empty
     * transitions.
     */
    private var lastText: String? = null
    /**
     * Starts true, so moves and releases without a prior down are ignored; each ACTION_DOWN sets
     * it false and only endActions sets it back.
     */
    private var isEnded: Boolean = true
    /**
     * Set once the finger passes the lock threshold; a release then no longer submits, and the
     * send or cancel button ends recording.
     */
    private var isLockedState: Boolean = false
    private var isHolding: Boolean = false
    /**
     * True from ACTION_DOWN until the delayed start runs; while true, moves are ignored and a
     * release counts as a tap.
     */
    private var isStartMotion: Boolean = false
    /**
     * When true, manageVisibility shows the send button even with empty text.
     */
    var isForwardingIntended: Boolean = false
        set(value) {
            field = value
            manageVisibility(false)
        }
    /**
     * This and sendRecBtnHolder are the same view, recordingViewsHolder.sendRecordingHolder: this
     * one takes the click, the other is hidden on start and faded in on lock.
     */
    private val sendRecordingButton: View = recordingViewsHolder.sendRecordingHolder
    internal val leftArrowIconView: View = recordingViewsHolder.cancelRecArrowIcon
    private val cancelButton: Button = recordingViewsHolder.cancelButton
    private val tvTimer: TextView = recordingViewsHolder.timerView
    private val sendRecBtnHolder: View = recordingViewsHolder.sendRecordingHolder

    /**
     * True while the circle grows or shrinks.
     */
    private var animtingAppearDisappear = false
    private var timer: Timer? = null
    private var seconds = 0

    init {
        // Buttons are swapped only when the text crosses between empty and non-empty, so "" to "a"
        // fades them but "a" to "ab" does nothing.
        inputMessageEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // lastText is filled right after this watcher is registered in init, so it is
                // non-null by the first edit.
                val lastLength = lastText!!.length
                val newLength = inputMessageEditText.length()
                if ((lastLength > 0 && newLength == 0) || (lastLength == 0 && newLength > 0)) {
                    manageVisibility(true)
                }
                setLastText()
            }
        })
        setLastText()
        // The first layout is applied without animation.
        manageVisibility(false)
        cancelButton.setOnClickListener { onCancelClick(it) }
        sendRecordingButton.setOnClickListener { onSendClick(it) }
        voiceMessageIconViewHolder.setOnTouchListener { _, event ->
            Logger.d(TAG, "onTouch ${event.action}")
            // While the circle grows or shrinks, touch events other than release are consumed and
            // ignored.
            if (animtingAppearDisappear && event.action != MotionEvent.ACTION_UP &&
                event.action != MotionEvent.ACTION_CANCEL) return@setOnTouchListener true
            // Local coordinates measure the drag; global ones, via ViewUtils, are compared with
            // globalHolder's size for lock and cancel.
            val viewX = event.x.toInt()
            val viewY = event.y.toInt()
            val globalX = ViewUtils.getRelativeLeft(voiceMessageIconViewHolder) + viewX
            val globalY = ViewUtils.getRelativeTop(voiceMessageIconViewHolder) + viewY
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    initialTouchX = viewX
                    initialTouchY = viewY
                    isEnded = false
                    isHolding = true
                    isStartMotion = true
                    Logger.d(TAG, "action down")
                    // A short tap toggles the mode; holding past the delay starts recording
                    startMotionAction = Runnable {
                        isStartMotion = false
                        if (isHolding) {
                            (sendRecBtnHolder as FrameLayout).visibility = View.INVISIBLE
                            appearRecordingViewsHolder(true)
                            appearLockIcon(true)
                            createAndAddRoundedView()
                            isEnded = false
                            // Reset before updateTimer so the timer text starts from zero.
                            seconds = 0
                            listener?.onVoiceRecordingControlsStartedRecord()
                            updateTimer()
                            startMotionAction = null
                        }
                    }
                    // C.appHandler must already be set when the first touch arrives.
                    C.appHandler!!.postDelayed(startMotionAction!!, 200)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (!isEnded) {
                        isHolding = false
                        if (startMotionAction != null) {
                            C.appHandler!!.removeCallbacks(startMotionAction!!)
                            startMotionAction = null
                        }
                        // Still in the start delay, so this release was a tap and only flips the
                        // mode.
                        if (isStartMotion) {
                            if (buttonMode == ButtonMode.VIDEO) {
                                buttonMode = ButtonMode.VOICE
                            } else if (buttonMode == ButtonMode.VOICE) {
                                buttonMode = ButtonMode.VIDEO
                            }
                        }
                        // An unlocked hold submits on release; a locked one keeps recording until
                        // a button is pressed.
                        if (!isLockedState && !isStartMotion) {
                            endActions()
                            listener?.onVoiceRecordingControlsSubmitted()
                        }
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    if (!isEnded && !isStartMotion) {
                        val dx = abs(initialTouchX - viewX)
                        val dy = abs(initialTouchY - viewY).toDouble()
                        // dx is an Int and dy a Double, so the sum is computed as a Double before
                        // the square root.
                        val distance = sqrt(dx * dx + dy * dy).toInt()
                        // Maps distance 0 to half the holder linearly onto a scale of 1 to 1.5,
                        // capped at 1.5; at 1 px per dp, a 50 px drag gives 50 × 0.5 / 125 + 1 =
                        // 1.2, a 144 px circle.
                        val distanceRatio = if (distance < roundedViewHolderSize / 2) {
                            val targetDistance = roundedViewHolderSize / 2
                            distance.toFloat() * (0.5 / targetDistance).toFloat() + 1
                        } else {
                            1.5f
                        }
                        alterRoundedViewSize((roundedViewSize * distanceRatio).toInt())
                        // The lock fires when the finger is higher than 150 dp above
                        // globalHolder's bottom; the arrow becomes INVISIBLE rather than GONE, so
                        // the bar's layout keeps its place.
                        if (!isLockedState && globalY < globalHolder.height - lockTrashold) {
                            appearView(sendRecBtnHolder, true)
                            isLockedState = true
                            appearLockIcon(false)
                            appearView(leftArrowIconView, appear = false, goneOnDisappear = false)
                            removeRoundedViewAnimted()
                            return@setOnTouchListener true
                        } else if (globalX < globalHolder.width / 2) {
                            endActions()
                            listener?.onVoiceRecordingControlsCancelled()
                            return@setOnTouchListener true
                        }
                    }
                }
                else -> Logger.d(TAG, "action default")
            }
            // Every event is consumed, so the holder receives the whole gesture.
            true
        }
        // The recording bar starts pushed below the bottom by its own height, out of sight.
        alterRecordingViewsMargin(-1 * recordingViewsHolderHeight)
    }

    /**
     * isLockedState is read before it is cleared: when locked, the lock icon has already slid out
     * and is not animated again.
     */
    private fun endActions() {
        appearRecordingViewsHolder(false)
        if (!isLockedState) appearLockIcon(false)
        isLockedState = false
        isEnded = true
        timer?.cancel()
        timer = null
        removeRoundedViewAnimted()
    }

    /**
     * Animated calls fade the two buttons; unanimated calls switch visibility at once, as used in
     * init and when isForwardingIntended changes.
     */
    private fun manageVisibility(animated: Boolean) {
        if (!TextUtils.isEmpty(inputMessageEditText.text.toString()) || isForwardingIntended) {
            if (animated) {
                appearView(sendMessageButton, true)
                appearView(voiceMessageIconViewHolder, false)
            } else {
                sendMessageButton.visibility = View.VISIBLE
                voiceMessageIconViewHolder.visibility = View.GONE
            }
        } else {
            if (animated) {
                appearView(sendMessageButton, false)
                appearView(voiceMessageIconViewHolder, true)
            } else {
                sendMessageButton.visibility = View.GONE
                voiceMessageIconViewHolder.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Only the first call per recording schedules the task: first tick after 1 s, then every 1 s;
     * endActions nulls the timer so the next recording gets a new one.
     */
    private fun updateTimer() {
        tvTimer.text = Utils.formatSeconds(seconds)
        if (timer == null) {
            timer = Timer()
            timer!!.schedule(TimeUpdateTimerTask(), 1000, 1000)
        }
    }

    /**
     * The view is made visible first so a fade-in can be seen; after a fade-out it ends GONE or
     * INVISIBLE according to goneOnDisappear.
     */
    private fun appearView(v: View, appear: Boolean, goneOnDisappear: Boolean = true) {
        val startAlpha = if (appear) 0f else 1f
        val endAlpha = if (appear) 1f else 0f
        v.visibility = View.VISIBLE
        Animations.assignAlphaAnimation(v, 300, startAlpha, endAlpha, object : AnimationListenerAdapter() {
            override fun onAnimationEnd(animation: Animation) {
                if (!appear) {
                    v.visibility = if (goneOnDisappear) View.GONE else View.INVISIBLE
                }
            }
        })
    }

    private fun setLastText() {
        lastText = inputMessageEditText.text.toString()
    }

    private fun createAndAddRoundedView() {
        roundedViewHolder = FrameLayout(activity)
        // Puts the holder's centre 30 dp above globalHolder's bottom: with a 1000 px holder at 1
        // px per dp, 1000 − 30 − 125 = 845, and 845 + 125 = 970.
        val marginTop = (globalHolder.height - AndroidUtils.dpToPx(activity, 30f) - roundedViewHolderSize / 2).toInt()
        // Centres the square horizontally on the icon holder.
        val marginStart = (ViewUtils.getRelativeLeft(voiceMessageIconViewHolder) +
                voiceMessageIconViewHolder.width / 2 -
                roundedViewHolderSize / 2)
        FrameLayout.LayoutParams(roundedViewHolderSize, roundedViewHolderSize).apply {
            this.marginStart = marginStart
            topMargin = marginTop
            roundedViewHolder!!.layoutParams = this
        }
        globalHolder.addView(roundedViewHolder)
        roundedViewHolder!!.foregroundGravity = Gravity.CENTER
        roundedView = CircleView(activity, Colors.gray1).apply {
            alpha = 0.3f
            // The circle starts at size 0 and is grown by the animator below to roundedViewSize.
            layoutParams = FrameLayout.LayoutParams(0, 0).apply { gravity = Gravity.CENTER }
            roundedViewHolder!!.addView(this)
        }
        val animator = ValueAnimator.ofInt(0, roundedViewSize)
        animator.addUpdateListener { alterRoundedViewSize(it.animatedValue as Int) }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                animtingAppearDisappear = false
            }
        })
        animator.duration = 300
        // Set before start so touches other than a release are blocked for the whole 300 ms grow.
        animtingAppearDisappear = true
        animator.start()
    }

    /**
     * Does nothing if no circle was ever created; otherwise it shrinks from its current width to 0
     * before removing the holder, and the roundedView reference is kept.
     */
    private fun removeRoundedViewAnimted() {
        roundedView ?: return
        animtingAppearDisappear = true
        ValueAnimator.ofInt(roundedView!!.width, 0).apply {
            addUpdateListener { alterRoundedViewSize(it.animatedValue as Int) }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    globalHolder.removeView(roundedViewHolder)
                    animtingAppearDisappear = false
                }
            })
            duration = 300
        }.start()
    }

    /**
     * Animates the bar's bottom margin from −height to 0 to slide it in, or back to hide it; after
     * hiding, it restores the arrow that locking faded out.
     */
    private fun appearRecordingViewsHolder(appear: Boolean) {
        val startVal = if (appear) -recordingViewsHolderHeight else 0
        val endVal = if (!appear) -recordingViewsHolderHeight else 0
        ValueAnimator.ofInt(startVal, endVal).apply {
            addUpdateListener { alterRecordingViewsMargin(it.animatedValue as Int) }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (!appear) {
                        leftArrowIconView.alpha = 1f
                        leftArrowIconView.visibility = View.VISIBLE
                    }
                }
            })
            duration = 300
        }.start()
    }

    /**
     * Slides the lock icon in from a −35 dp right margin to 0, or back out.
     */
    private fun appearLockIcon(appear: Boolean) {
        val startVal = if (appear) -lockIconMargin else 0
        val endVal = if (!appear) -lockIconMargin else 0
        ValueAnimator.ofInt(startVal, endVal).apply {
            addUpdateListener { alterLockIconMargin(it.animatedValue as Int) }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                }
            })
            duration = 300
        }.start()
    }

    /**
     * Width and height are set together and the params reassigned so the change is laid out;
     * roundedView must already exist.
     */
    private fun alterRoundedViewSize(size: Int) {
        roundedView!!.layoutParams.apply {
            this.width = size
            this.height = size
            roundedView!!.layoutParams = this
        }
    }

    private fun alterRecordingViewsMargin(margin: Int) {
        (recordingViewsHolder.layoutParams as FrameLayout.LayoutParams).apply {
            bottomMargin = margin
            recordingViewsHolder.layoutParams = this
        }
    }

    private fun alterLockIconMargin(margin: Int) {
        (ivLockIcon.layoutParams as FrameLayout.LayoutParams).apply {
            rightMargin = margin
            ivLockIcon.layoutParams = this
        }
    }

    /**
     * Cancel button handler for a locked recording; does the same as a left drag.
     */
    fun onCancelClick(v: View) {
        endActions()
        listener?.onVoiceRecordingControlsCancelled()
    }

    /**
     * Send button handler for a locked recording; does the same as an unlocked release.
     */
    fun onSendClick(v: View) {
        endActions()
        listener?.onVoiceRecordingControlsSubmitted()
    }

    /**
     * Runs on the Timer thread, so UI work is posted to C.appHandler. seconds counts up to
     * MAX_SECONDS (60); the tick after that submits the recording. endActions cancels and clears
     * the timer once recording has ended, so the next recording's updateTimer creates a fresh one.
     */
    private inner class TimeUpdateTimerTask : TimerTask() {
        override fun run() {
            if (!isEnded) {
                if (seconds < MAX_SECONDS) {
                    seconds++
                    C.appHandler!!.post { tvTimer.text = Utils.formatSeconds(seconds) }
                    return
                } else {
                    C.appHandler!!.post {
                        endActions()
                        listener?.onVoiceRecordingControlsSubmitted()
                    }
                }
            }
            // Reached after recording ended or after the final submit was posted, so no further
            // ticks run.
            cancel()
        }
    }

    /**
     * Submitted follows an unlocked release, the send button or the time limit; Cancelled follows
     * a left drag or the cancel button.
     */
    interface VoiceRecordingControlsListener {
        fun onVoiceRecordingControlsStartedRecord()
        fun onVoiceRecordingControlsSubmitted()
        fun onVoiceRecordingControlsCancelled()
        fun onVoiceRecordingControlsSwitchedMode()
    }

    companion object {
        private val TAG = "VoiceMessageViewsController"
        private const val MAX_SECONDS = 60
    }
}
