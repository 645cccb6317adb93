/*
 * Clears the capture surface in the calls service by passing null, if a service instance exists.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import com.jalnovex.commonappcomponents.main_classes.calls.CallsService

internal object ClearCaptureSurfaceAction : (() -> Unit) {
    override fun invoke() {
        CallsService.instance?.setCaptureSurface(null)
    }
}
