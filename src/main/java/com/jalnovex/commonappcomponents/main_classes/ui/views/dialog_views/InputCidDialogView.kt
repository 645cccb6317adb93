/*
 * Lays out, without XML, a vertical dialog body on a rounded white background: an instruction
 * text, a borderless phone-keypad input field, and submit and cancel buttons. Every child wraps
 * its content and is centred horizontally by the parent's gravity. The class also implements
 * MainViewProtocol but adds no members of its own for it. The buttons and the field are public and
 * carry no listeners here, so reading the input and acting on submit or cancel happen outside this
 * class.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.dialog_views

import android.content.Context
import android.graphics.Typeface
import android.text.InputType
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setClickable
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.MainViewProtocol

class InputCidDialogView(context: Context) : LinearLayout(context), MainViewProtocol {

    val infoTextView: TextView = AppCompatTextView(context).apply {
        text = context.resources.getString(R.string.input_4_digits_message)
        setTextColor(ContextCompat.getColor(context, Colors.black2))
        gravity = Gravity.CENTER
        setTextSizeSp(16f)

        // The top margin goes only on this first child and spaces the text from the rounded
        // background's top edge. Start and end get the same converted 10 from one dpToPx call.
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            10.dpToPx().let { margin ->
                marginStart = margin
                marginEnd = margin
                topMargin = margin
            }
        }
    }

    /**
     * setBackgroundColor with transparent replaces the EditText's default background, so only the
     * centred hint and the typed text show against the dialog. IME_ACTION_DONE gives the keyboard
     * a Done action, and TYPE_CLASS_PHONE brings up the phone keypad. The class attaches no
     * listener for the action.
     */
    val editText: EditText = AppCompatEditText(context).apply {
        hint = R.string.four_digits.stringFromRes()
        gravity = Gravity.CENTER_HORIZONTAL
        imeOptions = EditorInfo.IME_ACTION_DONE
        setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
        inputType = InputType.TYPE_CLASS_PHONE

        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            10.dpToPx().let { margin ->
                marginStart = margin
                marginEnd = margin
            }
            // Set outside the let block, so the gap above the field (15) differs from its side
            // margins (10).
            topMargin = 15.dpToPx()
        }
    }

    /**
     * Unlike the cancel button below, its text is bold, which sets the two apart while sharing
     * colour, size and layout.
     */
    val submitButton: Button = AppCompatButton(context).apply {
        setClickable()
        text = R.string.submit.stringFromRes()
        setTypeface(null, Typeface.BOLD)
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        setTextColor(ContextCompat.getColor(context, Colors.main_with_dark_mode))
        setTextSizeSp(15f)
    }

    val cancelButton: Button = AppCompatButton(context).apply {
        setClickable()
        text = context.resources.getString(R.string.cancel)
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        setTextColor(ContextCompat.getColor(context, Colors.main_with_dark_mode))
        setTextSizeSp(15f)
    }

    /**
     * Children are added in display order, so the submit button sits directly under the field and
     * cancel is last.
     */
    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        setBackgroundResource(Images.rounded_bg_white)

        addView(infoTextView)
        addView(editText)
        addView(submitButton)
        addView(cancelButton)
    }

}
