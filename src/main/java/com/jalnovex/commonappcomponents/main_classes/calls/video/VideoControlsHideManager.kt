/*
 * Fades a set of views in and out through the mode property, and posts every view change to
 * C.appHandler. INACTIVE shows the views fully and stops the timer. VISIBLE fades them in and
 * starts a 2500 ms timer that switches to INVISIBLE. INVISIBLE fades them out and shows the
 * background button, and a tap on it brings back VISIBLE. Setting the mode it already has does
 * nothing, so the running timer is not restarted.
 */
package com.jalnovex.commonappcomponents.main_classes.calls.video

import android.animation.ValueAnimator
import android.view.View
import com.jalnovex.commonappcomponents.main_classes.constants.C
import java.util.Timer
import java.util.TimerTask

class VideoControlsHideManager(val viewsToManage: Array<View>, val backgroundButton: View) {
    enum class VideoControlsHideMode {
        INACTIVE, VISIBLE, INVISIBLE
    }

    var mode: VideoControlsHideMode = VideoControlsHideMode.INACTIVE
    set(value) {
        if (value != field) {
            field = value
            when (field) {
                VideoControlsHideMode.INACTIVE -> {
                    stateInactive()
                }
                VideoControlsHideMode.INVISIBLE -> {
                    stateInvisible()
                }
                else -> {
                    stateVisible()
                }
            }
        }
    }

    private var timer: Timer? = null

    init {
        // Taps are ignored while INACTIVE, so they cannot start the hide cycle.
        backgroundButton.setOnClickListener {
            if (mode != VideoControlsHideMode.INACTIVE) {
                mode = VideoControlsHideMode.VISIBLE
            }
        }
    }

    private fun stateInactive() {
        // The setter can run off the main thread, so view changes are posted to C.appHandler.
        C.appHandler!!.post {
            for (item in viewsToManage) {
                item.alpha = 1f
            }

            backgroundButton.visibility = View.GONE

            timer?.cancel()
            timer = null
        }
    }

    private fun stateInvisible() {
        C.appHandler!!.post {
            for (item in viewsToManage) {
                animateAlpha(item, 1f, 0f)
            }

            backgroundButton.visibility = View.VISIBLE
        }
    }

    private fun stateVisible() {
        C.appHandler!!.post {
            for (item in viewsToManage) {
                animateAlpha(item, 0f, 1f)
            }

            backgroundButton.visibility = View.GONE

            // Cancelling the previous timer means only the latest 2500 ms countdown can fire.
            timer?.cancel()
            val newTimer = Timer()
            timer = newTimer
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    // The task cancels its own one-shot timer after it fires.
                    newTimer.cancel()
                    C.appHandler!!.post {
                        // The mode is checked again when the timer fires; if it has changed
                        // meanwhile, nothing happens.
                        if (mode == VideoControlsHideMode.VISIBLE) {
                            mode = VideoControlsHideMode.INVISIBLE
                        }
                    }
                }
            }, 2500)
        }
    }

    private fun animateAlpha(view: View, startAlpha: Float, endAlpha: Float) {
        val animator = ValueAnimator.ofFloat(startAlpha, endAlpha)
        animator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            // Frames are dropped once the mode is INACTIVE, so a fade still running cannot
            // overwrite the alpha of 1 that stateInactive set.
            if (mode != VideoControlsHideMode.INACTIVE) {
                view.alpha = value
            }
        }
        animator.duration = 200
        animator.start()
    }
}
