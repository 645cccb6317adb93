/*
 * Builds a vertical cell that shows a phone number above a CallForwardingOptionsView. Both
 * children are created in property initializers and added in init, so the number sits on top. The
 * izEnabled setter recolors the number and the option-name and forward-number texts of the four
 * rule views (busy, offline, no answer, unconditional). The phone number starts in black1, which
 * matches the default izEnabled = true.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.cells

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.addViews
import com.jalnovex.commonappcomponents.main_classes.constants.colorFromRes
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.call_forwarding.CallForwardingOptionsView

class CallForwardingRuleCell(context: Context): LinearLayout(context) {
    /**
     * Property initializers run top to bottom before init, so both views exist by the time
     * addViews is called.
     */
    val phoneNumberTextView = createPhoneNumberTextView(context)

    val rulesView = createRulesView(context)

    // Switches every text in the cell between the normal and the greyed-out color
    var izEnabled: Boolean = true
        set(value) {
            field = value
            // The color resource is picked first and then resolved through the context: false
            // gives Colors.gray1, true gives Colors.black1.
            val textColor = (if(value) Colors.black1 else Colors.gray1).colorFromRes(context)
            phoneNumberTextView.setTextColor(textColor)
            // Only the name and forward-number texts of each rule view are recolored; any other
            // children keep their current color.
            rulesView.busyView.optionNameTextView.setTextColor(textColor)
            rulesView.busyView.forwardNumberTextView.setTextColor(textColor)
            rulesView.offlineView.optionNameTextView.setTextColor(textColor)
            rulesView.offlineView.forwardNumberTextView.setTextColor(textColor)
            rulesView.noAnswerView.optionNameTextView.setTextColor(textColor)
            rulesView.noAnswerView.forwardNumberTextView.setTextColor(textColor)
            rulesView.unconditionalView.optionNameTextView.setTextColor(textColor)
            rulesView.unconditionalView.forwardNumberTextView.setTextColor(textColor)
        }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL

        addViews(phoneNumberTextView, rulesView)
    }

    private fun createPhoneNumberTextView(context: Context) = TextView(context).apply {
        setTextColor(Colors.black1.colorFromRes(context))
        setTextSizeSp(17f)
        gravity = Gravity.CENTER
        // The height is fixed at 40dp, and CENTER gravity centers the digits vertically inside it.
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, 40.dpToPx())
    }

    /**
     * MATCH_PARENT width spreads the rules across the cell, while the WRAP_CONTENT number is
     * centered by the cell's CENTER_HORIZONTAL gravity.
     */
    private fun createRulesView(context: Context) = CallForwardingOptionsView(context, false).apply {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }
}
