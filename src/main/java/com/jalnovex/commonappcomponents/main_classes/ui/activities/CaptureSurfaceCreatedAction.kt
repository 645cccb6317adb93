/*
 * Callback that gives a newly created capture surface to the calls service, and does nothing when
 * no service instance exists.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import android.view.Surface

import com.jalnovex.commonappcomponents.main_classes.calls.CallsService

internal object CaptureSurfaceCreatedAction : ((Surface) -> Unit) {
    override fun invoke(surface: Surface) {
        CallsService.instance?.setCaptureSurface(surface)
    }
}
