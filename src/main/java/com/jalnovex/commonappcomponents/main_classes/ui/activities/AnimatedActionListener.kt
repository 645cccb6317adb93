/*
 * Runs a callback when an animator finishes, then fades the activity's animated views back in by
 * driving their alpha from 0 to 1 over 300 ms.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator

import com.jalnovex.commonappcomponents.main_classes.utils.EmptyCallback

internal class AnimatedActionListener(private val action: EmptyCallback,
                                      private val activity: InCallActivity) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // The action runs before the fade-in starts, so any view changes it makes are already in
        // place when the views become visible again.
        action.call()
        // Fade the animated views back in once the action has run
        val animation1 = ValueAnimator.ofFloat(0f, 1f)
        animation1.addUpdateListener { valueAnimator ->
            val alfa = valueAnimator.animatedValue as Float
            activity.setAlphaToAnimatedViews(alfa)
        }
        animation1.duration = 300

        animation1.start()
    }
}
