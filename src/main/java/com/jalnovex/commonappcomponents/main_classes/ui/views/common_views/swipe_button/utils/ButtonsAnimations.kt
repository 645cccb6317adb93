package com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.swipe_button.utils

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.view.View

/**
 * The swipe button's animations: the slider pulses while idle and grows by scaleFactor while
 * dragged; a target (left: decline, right: accept) grows while the slider is over it.
 */
class ButtonsAnimations(
    private val slider: View?,
    private val left: View?,
    private val right: View?,
    private val scaleFactor: Float
) {
    private var pulsation: ObjectAnimator? = null

    fun startPulsation() {
        if (slider == null) return
        pulsation = ObjectAnimator.ofPropertyValuesHolder(slider,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.1f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.1f)).apply {
            duration = 600
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            start()
        }
    }

    fun endPulsation() {
        pulsation?.cancel()
        pulsation = null
    }

    fun animateStartDrag() = scale(slider, scaleFactor)
    fun animateEndDrag() = scale(slider, 1f)
    fun animateReachedLeft() = scale(left, scaleFactor)
    fun animateOutLeft() = scale(left, 1f)
    fun animateReachedRight() = scale(right, scaleFactor)
    fun animateOutRight() = scale(right, 1f)

    private fun scale(view: View?, to: Float) {
        view?.animate()?.scaleX(to)?.scaleY(to)?.setDuration(150)?.start()
    }
}
