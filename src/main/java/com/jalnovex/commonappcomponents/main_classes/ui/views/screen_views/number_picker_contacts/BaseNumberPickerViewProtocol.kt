/*
 * Shared surface of both number picker screens: a back callback, a stripe label and a list.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.number_picker_contacts

import android.widget.ListView
import android.widget.TextView

interface BaseNumberPickerViewProtocol {

    var backClickListener: (() -> Unit)?

    var stripeTextView: TextView

    var listView: ListView

}
