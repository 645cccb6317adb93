/*
 * Callback that does nothing, for places that require a callback.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

internal object NoOpAction : (() -> Unit) {
    override fun invoke() {
    }
}
