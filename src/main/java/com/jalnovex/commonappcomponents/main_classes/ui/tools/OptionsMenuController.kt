/*
 * Shows a popup dialog with one button per option item plus a bold cancel button. Each item's
 * title, destructive flag and action are passed straight into the dialog's button parameters, and
 * cancel runs the optional callback. Items added through addOption before show() appear after the
 * ones given to the constructor.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.tools

import android.app.Activity
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.PopupDialog

class OptionsMenuController(
    private val activity: Activity,
    private var optionsItems: Array<OptionsItem>,
    private val message: String? = null,
    private val title: String? = null,
    private val cancelCallback: (() -> Unit)? = null,
) {

    fun show() {
        val buttons = mutableListOf<PopupDialog.ButtonParams>()
        optionsItems.forEach { buttonItem ->
            buttons.add(
                PopupDialog.ButtonParams(
                    buttonItem.title,
                    destructive = buttonItem.destructive,
                    action = buttonItem.action
                )
            )
        }
        val standardButtonParams = PopupDialog.ButtonParams(
            R.string.cancel.stringFromRes(),
            textBold = true,
            action = {
                cancelCallback?.invoke()
            }
        )
        PopupDialog(activity, title, message, buttons = buttons.toTypedArray(), cancelButtonParams = standardButtonParams).show()
    }

    fun addOption(optionsItem: OptionsItem){
        // On an Array, += builds a new array one element longer and reassigns it, which is why
        // optionsItems is a var.
        optionsItems += optionsItem
    }

    class OptionsItem(val title: String, val destructive: Boolean = false, val action: () -> Unit)
}
