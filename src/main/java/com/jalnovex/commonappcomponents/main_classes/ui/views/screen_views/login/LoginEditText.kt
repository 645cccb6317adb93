package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.login

import android.content.Context
import androidx.appcompat.widget.AppCompatEditText
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.colorFromRes
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp

/**
 * A text field of the login, registration and number forms: one line of 16sp text without an
 * underline of its own (the forms put a HorizontalLine between fields). Callers set the hint, input
 * type and IME action.
 */
class LoginEditText(context: Context) : AppCompatEditText(context) {
    init {
        background = null
        maxLines = 1
        setTextSizeSp(16f)
        setTextColor(Colors.black1.colorFromRes(context))
        setHintTextColor(Colors.gray1.colorFromRes(context))
        setPadding(12.dpToPx(), 12.dpToPx(), 12.dpToPx(), 12.dpToPx())
    }
}
