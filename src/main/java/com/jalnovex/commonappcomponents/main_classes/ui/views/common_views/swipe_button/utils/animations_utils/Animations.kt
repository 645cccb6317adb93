package com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.swipe_button.utils.animations_utils

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.TranslateAnimation

/**
 * View animations that keep their end state (fillAfter). A null view is skipped.
 */
object Animations {

    fun assignAlphaAnimation(view: View?, duration: Long, from: Float, to: Float,
                             listener: Animation.AnimationListener?) {
        start(view, AlphaAnimation(from, to), duration, listener)
    }

    /**
     * Blinks between the two alphas until the view's animation is cleared.
     */
    fun assignAlphaAnimationInfinite(view: View?, duration: Long, from: Float, to: Float,
                                     listener: Animation.AnimationListener?) {
        val animation = AlphaAnimation(from, to)
        animation.repeatCount = Animation.INFINITE
        animation.repeatMode = Animation.REVERSE
        start(view, animation, duration, listener)
    }

    fun assignTranslationYAnimation(view: View?, duration: Long, fromY: Float, toY: Float,
                                    listener: Animation.AnimationListener?) {
        start(view, TranslateAnimation(0f, 0f, fromY, toY), duration, listener)
    }

    private fun start(view: View?, animation: Animation, duration: Long,
                      listener: Animation.AnimationListener?) {
        if (view == null) return
        animation.duration = duration
        animation.fillAfter = true
        animation.setAnimationListener(listener)
        view.startAnimation(animation)
    }
}
