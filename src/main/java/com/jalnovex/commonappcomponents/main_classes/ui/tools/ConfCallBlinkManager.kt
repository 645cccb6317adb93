package com.jalnovex.commonappcomponents.main_classes.ui.tools

import android.animation.ValueAnimator
import android.widget.TextView

/**
 * Blinks a text view by fading its alpha between fully visible and invisible.
 */
class ConfCallBlinkManager(private val mTextViewToBlink: TextView) {

    private var valueAnimator: ValueAnimator? = null

    fun start() {
        // Returns without starting again while an animator is already running.
        if (valueAnimator != null) {
            return
        }
        valueAnimator = ValueAnimator.ofFloat(1.0f, 0.0f)

        valueAnimator!!.addUpdateListener { animation -> mTextViewToBlink.alpha = animation.animatedValue as Float }

        valueAnimator!!.duration = DURATION
        // The fade reverses and repeats forever, so one full blink is 2 × 700 ms = 1400 ms.
        valueAnimator!!.repeatMode = ValueAnimator.REVERSE
        valueAnimator!!.repeatCount = ValueAnimator.INFINITE

        valueAnimator!!.start()
    }

    fun stop() {
        if (valueAnimator != null) {
            // Cancels the animator and drops the reference, so a later start() blinks
            // again.
            valueAnimator!!.cancel()
            valueAnimator = null
        }

        // Restores full opacity, since cancelling leaves the alpha wherever the fade stopped.
        mTextViewToBlink.alpha = 1.0f
    }

    companion object {

        private const val DURATION: Long = 700
    }

}
