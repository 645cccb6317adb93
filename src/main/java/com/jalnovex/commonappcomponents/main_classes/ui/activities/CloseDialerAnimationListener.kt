/*
 * When the dialer's close animation ends, removes the dialer view from the in-call container and
 * resets the activity's closing flag and dialer reference.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import android.view.animation.Animation

import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.swipe_button.utils.animations_utils.AnimationListenerAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.in_call.InCallView

internal class CloseDialerAnimationListener(private val containerView: InCallView,
                                            private val activity: InCallActivity) : AnimationListenerAdapter() {
    override fun onAnimationEnd(animation: Animation) {
        // The view must be removed before the reference is set to null, because the view to remove
        // is read from that same field.
        containerView.removeView(activity.dialer)
        activity.closingDialer = false
        activity.dialer = null
    }
}
