package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.login

import android.content.Context

import androidx.appcompat.widget.AppCompatEditText

import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.colorFromRes
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp

/**
 * A one-line input field of the login, registration and number forms. It draws no underline of its
 * own: the forms put a HorizontalLine under each field. Callers set the input type, hint and ids.
 */
class LoginEditText(context: Context) : AppCompatEditText(context) {
    init {
        background = null
        maxLines = 1
        setTextSizeSp(18f)
        setTextColor(Colors.black1.colorFromRes(context))
        setHintTextColor(Colors.gray1.colorFromRes(context))
    }
}
