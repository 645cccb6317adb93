/*
 * Clears the service's in-surface by passing null, and is skipped when no service instance exists.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import com.jalnovex.commonappcomponents.main_classes.calls.CallsService

internal object ClearInSurfaceAction : (() -> Unit) {
    override fun invoke() {
        CallsService.instance?.setInSurface(null)
    }
}
