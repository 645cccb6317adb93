/*
 * Wraps PopupDialog in a simple alert API. show() turns each AlertAction into a
 * PopupDialog.ButtonParams in array order, builds and shows the dialog, and keeps it so hide() can
 * dismiss it later. The optional cancelAction becomes a separate cancel button, and whether it
 * exists decides if the dialog is cancelable.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.dialogs

import android.app.Activity
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes

/**
 * cancelAction defaults to a bold cancel button whose action does nothing; passing null removes
 * the cancel button and makes the dialog non-cancelable.
 */
public class AlertDialogController
(
    val activity: Activity,
    val title: String? = null,
    val message: String? = null,
    val actions: Array<AlertAction>,
    val cancelAction: AlertAction? = AlertAction(R.string.cancel.stringFromRes(), textBold = true, action = {})
    ) {

    // Null until show() runs, so hide() before show() does nothing.
    private var dialog: PopupDialog? = null

    public fun show() {

        val listOfActions = arrayListOf<PopupDialog.ButtonParams>()
        for (action in actions) {
            // ButtonParams takes textBold before destructive, the reverse of AlertAction, so the
            // fields are passed by position in that order.
            listOfActions.add(
                PopupDialog.ButtonParams(action.title,
                action.closeWithAction, action.textBold, action.destructive, action.action)
            )
        }

        var cancelAlertAction: PopupDialog.ButtonParams? = null
        if (cancelAction != null) {
            // The cancel button is always passed as non-destructive, whatever
            // cancelAction.destructive says.
            cancelAlertAction = PopupDialog.ButtonParams(cancelAction.title, cancelAction.closeWithAction, cancelAction.textBold, false, cancelAction.action)
        }

        // Each show() builds a new PopupDialog and overwrites dialog, so hide() only reaches the
        // latest one.
        dialog = PopupDialog(
            activity = activity,
            title = title,
            message = message,
            buttons = listOfActions.toTypedArray(),
            cancelButtonParams = cancelAlertAction
        )

        val isDismissable = (cancelAlertAction != null)
        dialog!!.setCancelable(isDismissable)

        dialog!!.show()
    }

    public fun hide() {
        dialog?.dismiss()
    }






    // closeWithAction defaults to true; destructive and textBold default to false.
    public class AlertAction(val title: String, val closeWithAction: Boolean = true, val destructive: Boolean = false, val textBold: Boolean = false, val action: () -> Unit) {

    }
}
