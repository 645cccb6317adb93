/*
 * A Dialog styled with Styles.newDialog. Its companion show builds an instance, applies the title
 * and cancel settings, adds a tinted progress spinner as the content, displays the dialog and
 * returns it so the caller can dismiss it later.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.common_views

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.PorterDuff
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Styles
import com.jalnovex.commonappcomponents.main_classes.constants.colorFromRes

/**
 * The context is force-unwrapped, so passing null throws NullPointerException.
 */
class CenterProgressDialog(context: Context?) : Dialog(context!!, Styles.newDialog) {
    companion object {
        /**
         * Generates Java overloads for the trailing default parameters.
         */
        @JvmOverloads
        fun show(
            context: Context,
            title: CharSequence?,
            message: CharSequence?,
            indeterminate: Boolean = false,
            cancelable: Boolean = false,
            cancelListener: DialogInterface.OnCancelListener? = null
        ): CenterProgressDialog {
            val dialog = CenterProgressDialog(context)
            dialog.setTitle(title)
            dialog.setCancelable(cancelable)
            dialog.setOnCancelListener(cancelListener)
            val progressBar = ProgressBar(context)
            // MULTIPLY blends the theme color into the spinner drawable.
            progressBar.indeterminateDrawable.setColorFilter(Colors.main_with_dark_mode.colorFromRes(context), PorterDuff.Mode.MULTIPLY)
            // Wrap-content sizing keeps the content at the spinner's own size.
            dialog.addContentView(progressBar, LinearLayout.LayoutParams(-2, -2))
            dialog.show()
            return dialog
        }
    }
}
