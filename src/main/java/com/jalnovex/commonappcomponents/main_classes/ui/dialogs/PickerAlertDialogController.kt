/*
 * Shows a PopupDialog picker over the strings with currentSelectedItem preselected. It reports the
 * picked position to the optional listener.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.dialogs

import android.app.Activity

class PickerAlertDialogController(
    private val strings: Array<String>,
    private val title: String?,
    private val onPickerAlertSelectedListener: OnPickerAlertSelectedListener?,
    private var currentSelectedItem: Int = 0) {
    
    /**
     * Declared as a fun interface so callers can pass a lambda.
     */
    fun interface OnPickerAlertSelectedListener {
        fun onPickerAlertSelected(position: Int)
    }

    fun showIn(activity: Activity) {
        run {
            val popupDialog = PopupDialog(activity, title, null,
                    PopupDialog.PickerParams(strings, currentSelectedItem) {
                        // When strings is empty, picks are not forwarded to the listener.
                        if (strings.isNotEmpty()) {
                            onPickerAlertSelectedListener?.onPickerAlertSelected(it)
                        }
                    }, null, null, null, null, arrayOf())
            popupDialog.show()
        }
    }
}
