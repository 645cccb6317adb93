/*
 * Builds a phone-number entry screen in code as a vertical LinearLayout with a top spacer, a logo,
 * a caption, a country code picker beside a phone field, an underline and an OK button. Each child
 * is created and styled in its property initializer, and the init block then adds them in
 * top-to-bottom order. With weightSum set to 1, the three weighted children share only 49% of the
 * leftover height, and the remaining 51% stays empty below the button.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.input_own_number

import android.content.Context
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.hbb20.CountryCodePicker
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.MyCountryCodePicker
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.MainViewProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.login.HorizontalLine
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.login.LoginEditText

class InputOwnNumberView(context: Context) : LinearLayout(context),
    MainViewProtocol {
    /**
     * Takes 6% of the vertical space left after the unweighted children are measured, which pushes
     * the logo down from the top edge.
     */
    private val spacer = View(context).apply {
        layoutParams = LayoutParams(0, 0).apply {
            weight = 0.06f
        }
    }
    val ivLogo: ImageView = AppCompatImageView(context).apply {
        setImageResource(Images.login_logo)
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, 0).apply {
            weight = 0.10f
        }
    }
    /**
     * Starts empty, and its 0.33 weight reserves a third of the leftover height whatever text is
     * set later.
     */
    val upperTextView: TextView = AppCompatTextView(context).apply {
        text = ""
        gravity = Gravity.CENTER
        setTextColor(ContextCompat.getColor(context, Colors.black1))
        setTextSizeSp(14f)
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, 0).apply {
            leftMargin = 15.dpToPx()
            rightMargin = leftMargin
            weight = 0.33f
        }
    }
    val phoneEditText: EditText = LoginEditText(context).apply {
        // The two class constants combine bitwise to 3, which equals TYPE_CLASS_PHONE, so the
        // field gets the phone keypad.
        inputType = InputType.TYPE_CLASS_PHONE or InputType.TYPE_CLASS_NUMBER
        hint = "123456789"
        // MATCH_PARENT inside the horizontal holder lets the field fill the width left after the
        // country code picker.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }
    val ccp: CountryCodePicker = MyCountryCodePicker(context).apply {
        layoutParams =
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        // Converts 16sp to a pixel count by hand; for example, a scaledDensity of 2.0 passes 32.
        setTextSize((16 * this@InputOwnNumberView.resources.displayMetrics.scaledDensity).toInt())
    }
    /**
     * Uses the same 15dp side margins as the line below it, so the underline spans exactly the
     * width of the number row.
     */
    val phoneHolder = LinearLayout(context).apply {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        layoutParams =
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                leftMargin = 15.dpToPx()
                rightMargin = leftMargin
            }
    }
    val line: View = HorizontalLine(context).apply {
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            1.dpToPx()
        ).apply {
            leftMargin = 15.dpToPx()
            rightMargin = leftMargin
        }
    }
    val okButton = AppCompatButton(context).apply {
        setBackgroundResource(Images.button_backgrounds_selector1)
        text = "OK"
        isAllCaps = false
        setTextColor(ContextCompat.getColor(context, android.R.color.white))
        layoutParams = LinearLayout.LayoutParams(165.dpToPx(), 44.dpToPx()).apply {
            topMargin = 25.dpToPx()
        }
    }

    init {
        setBackgroundColor(ContextCompat.getColor(context, Colors.white1))
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        weightSum = 1f
        addView(spacer)
        addView(ivLogo)
        addView(upperTextView)
        // The picker is added before the phone field so that it sits to the left of the number.
        phoneHolder.addView(ccp)
        phoneHolder.addView(phoneEditText)
        addView(phoneHolder)
        addView(line)
        addView(okButton)
    }
}
