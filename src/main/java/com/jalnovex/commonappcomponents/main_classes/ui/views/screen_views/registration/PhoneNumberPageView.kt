/*
 * Builds a phone-entry page with two rows inside a vertical holder, which is centred vertically in
 * this FrameLayout. The first row holds a country picker followed by a phone field. The second row
 * is a CheckboxHolder with small margins.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.registration

import android.content.Context
import android.text.InputType
import android.view.Gravity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.hbb20.CountryCodePicker
import com.jalnovex.commonappcomponents.main_classes.constants.addViews
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.MyCountryCodePicker
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.login.LoginEditText

class PhoneNumberPageView(context: Context) : FrameLayout(context) {
    private val phoneEtId = 12

    val innerHolder: LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER_VERTICAL
            leftMargin = 25.dpToPx(); rightMargin = 25.dpToPx()
        }
    }

    val phoneEditText: EditText = LoginEditText(context).apply {
        inputType = InputType.TYPE_CLASS_PHONE
        hint = "123456789"
        id = phoneEtId
        layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    val ccp: CountryCodePicker = MyCountryCodePicker(context).apply {
        layoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        // Converts 16sp to whole pixels using the outer view's scaled density. toInt truncates, so
        // a density of 1.3 gives 20.8 and then 20.
        val textSize = (16 * this@PhoneNumberPageView.resources.displayMetrics.scaledDensity).toInt()
        setTextSize(textSize)
    }

    /**
     * This row must be declared after ccp and phoneEditText because its initializer adds them. The
     * picker is added first so it is measured at its own width, and the match-parent field then
     * takes the width left over.
     */
    val phoneHolder = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        layoutParams= LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        addView(ccp)
        addView(phoneEditText)
    }
    val checkboxHolder = CheckboxHolder(context).apply {
        layoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            leftMargin =  8.dpToPx(); rightMargin = 8.dpToPx(); topMargin = 10.dpToPx()
        }
    }

    /**
     * Runs after all initializers above it, so both rows exist when they are attached.
     */
    init {
        innerHolder.addViews(phoneHolder, checkboxHolder)
        addView(innerHolder)
    }
}
