package com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.swipe_button.utils.animations_utils

import android.view.animation.Animation

/**
 * An Animation.AnimationListener that does nothing, so a listener overrides only what it needs.
 */
open class AnimationListenerAdapter : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}
    override fun onAnimationEnd(animation: Animation) {}
    override fun onAnimationRepeat(animation: Animation) {}
}
