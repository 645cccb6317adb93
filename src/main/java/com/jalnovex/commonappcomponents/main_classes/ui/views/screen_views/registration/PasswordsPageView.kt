/*
 * Builds a registration page that stacks a password-policy text, a password field, a one-dp
 * divider and a confirm-password field in a vertical holder, which is centred vertically inside
 * this FrameLayout. The two fields are linked by hard-coded view ids. Pressing Next on the first
 * field moves focus to the second, and the second ends the sequence with Done. Callers read what
 * was typed through the public field properties.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.registration

import android.content.Context
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.addViews
import com.jalnovex.commonappcomponents.main_classes.constants.colorFromRes
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.login.HorizontalLine
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.login.LoginEditText

class PasswordsPageView(context: Context) : FrameLayout(context) {
    /**
     * These ids sit above the fields because Kotlin runs property initializers in source order. If
     * they moved below, the fields would read 0. confirmPasswordEtId must match the id the confirm
     * field receives, or the forward focus link finds no view.
     */
    private val passwordEtId = 14
    private val confirmPasswordEtId = 15

    /**
     * The height is wrap-content so that CENTER_VERTICAL has free space to centre the block in.
     * The 25dp side margins inset every child.
     */
    val innerHolder: LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER_VERTICAL
            leftMargin = 25.dpToPx(); rightMargin = 25.dpToPx()
        }
    }

val tvPasswordsPolicy = TextView(context).apply {
    setTextColor(Colors.black1.colorFromRes(context))
    text = R.string.password_policy.stringFromRes()
    gravity = Gravity.CENTER
    setTextSizeSp(15.0f)
}

    val passwordEditText: EditText = LoginEditText(context).apply {
        id = passwordEtId
        hint = R.string.password.stringFromRes()
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        imeOptions = EditorInfo.IME_ACTION_NEXT
        layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = 10.dpToPx()
        }
        // Together with IME_ACTION_NEXT, the keyboard's Next key moves focus to the view whose id
        // is confirmPasswordEtId.
        nextFocusForwardId = confirmPasswordEtId
        transformationMethod = PasswordTransformationMethod()
    }

    val line4: View = HorizontalLine(context).apply {
        layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1.dpToPx())
    }

    val confirmPasswordEditText: EditText = LoginEditText(context).apply {
        id = confirmPasswordEtId
        hint = R.string.confirm_password.stringFromRes()
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        imeOptions = EditorInfo.IME_ACTION_DONE
        layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = 10.dpToPx()
        }
        transformationMethod = PasswordTransformationMethod()
    }

    /**
     * This block runs after every property initializer above it, so all four views already exist
     * when they are attached. Placed above them, it would reach views that are not yet
     * initialized.
     */
    init {
        innerHolder.addViews(tvPasswordsPolicy, passwordEditText, line4, confirmPasswordEditText)
        addView(innerHolder)
    }
}
