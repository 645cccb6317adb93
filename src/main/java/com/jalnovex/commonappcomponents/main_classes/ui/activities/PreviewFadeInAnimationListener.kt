/*
 * When the preview's earlier animation ends, toggles mirroring on the capture surface handler and
 * then fades the camera preview holder from alpha 0 to 1 over 300 ms.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import android.view.animation.Animation

import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.swipe_button.utils.animations_utils.AnimationListenerAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.swipe_button.utils.animations_utils.Animations
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.in_call.InCallView

internal class PreviewFadeInAnimationListener(private val activity: InCallActivity) : AnimationListenerAdapter() {
    override fun onAnimationEnd(animation: Animation) {
        // Mirroring is toggled before the fade-in starts, so the preview reappears with the new
        // mirror state.
        activity.captureSurfaceHandler.toggleMirror()
        val mainView: InCallView = activity.mainView
        Animations.assignAlphaAnimation(mainView.cameraPreviewTextureHolder, 300, 0f, 1f, null)
    }
}
