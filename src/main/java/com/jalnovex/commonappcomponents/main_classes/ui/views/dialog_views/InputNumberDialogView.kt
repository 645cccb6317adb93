/*
 * Builds a single horizontal row for phone entry: a country code picker on the left and a phone
 * input field on the right, both vertically centred. The fields are public, so callers read the
 * chosen code from ccp and the digits from phoneEditText.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.dialog_views

import android.content.Context
import android.text.InputType
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import com.hbb20.CountryCodePicker
import com.jalnovex.commonappcomponents.main_classes.constants.addViews
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.MyCountryCodePicker
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.login.LoginEditText

class InputNumberDialogView(context: Context) : LinearLayout(context) {

    /**
     * The hint is a fixed sample number shown while the field is empty.
     */
    val phoneEditText: EditText = LoginEditText(context).apply {
        inputType = InputType.TYPE_CLASS_PHONE
        hint = "123456789"
        gravity = Gravity.START or Gravity.CENTER_VERTICAL
        setTextSizeSp(16f)

        // The picker is added first, so in this horizontal layout the MATCH_PARENT width leaves
        // the field the width that remains after the picker.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    val ccp: CountryCodePicker = MyCountryCodePicker(context).apply {
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        // setTextSize here takes an int, so 16 is multiplied by scaledDensity and truncated. For
        // example, a scaledDensity of 1.75 gives 28. This roughly matches the field's 16sp text.
        setTextSize((16 * this@InputNumberDialogView.resources.displayMetrics.scaledDensity).toInt())
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        addViews(ccp, phoneEditText)
    }

}
