/*
 * Text view used as a dialog button: an 18sp centred label, colored red1 when destructive and
 * main_with_dark_mode otherwise, optionally bold, and running the given action on every tap.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.common_views

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.colorFromRes
import com.jalnovex.commonappcomponents.main_classes.constants.setClickable

class DialogButton(context: Context, text: String, destructive: Boolean = false, bold: Boolean = false, action: () -> Unit) : AppCompatTextView(context) {

    init {
        setClickable(false, false)
        textSize = 18f
        gravity = Gravity.CENTER
        setTextColor(((if (!destructive) Colors.main_with_dark_mode else Colors.red1)).colorFromRes(context))
        this.text = text
        if (bold) { setTypeface(null, Typeface.BOLD) }
        // Android's setOnClickListener also marks the view clickable, and here it runs after the
        // earlier setClickable call.
        setOnClickListener {
            action()
        }
    }
}
