/*
 * Country code picker preset with black1 text in both the selection dialog and the picker itself,
 * the US as the preferred country, and automatic country detection switched on.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.common_views

import android.content.Context
import com.hbb20.CountryCodePicker
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.colorFromRes

class MyCountryCodePicker(context: Context) : CountryCodePicker(context) {

    init {
        setDialogTextColor(Colors.black1.colorFromRes(context))
        setContentColor(Colors.black1.colorFromRes(context))
        setCountryPreference("us")
        setAutoDetectedCountry(true)
    }
}
