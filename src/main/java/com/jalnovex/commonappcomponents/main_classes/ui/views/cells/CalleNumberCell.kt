/*
 * Lays out a phone number and a call cost on one line inside a FrameLayout. The PhoneNumberView is
 * pinned to the start edge and the cost text to the end edge. Padding of 8dp horizontally and 2dp
 * vertically keeps both away from the cell edges.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.cells

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.PhoneNumberView

class CalleNumberCell(context: Context): FrameLayout(context) {
    val phoneNumberView = createPhoneNumberView(context)
    val callCostTextView: TextView = createCallCostTextView(context)

    init {
        setPadding(8.dpToPx(), 2.dpToPx(), 8.dpToPx(), 2.dpToPx())

        // FrameLayout draws its children in the order they are added, so the cost text is drawn
        // after the number.
        addView(phoneNumberView)
        addView(callCostTextView)
    }

    private fun createPhoneNumberView(context: Context) = PhoneNumberView(context).apply {
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT). apply {
            // START gravity pins the number to the leading edge. With no vertical gravity, it also
            // sits at the top.
            gravity = Gravity.START
        }
    }

    private fun createCallCostTextView(context: Context) = AppCompatTextView(context).apply {
        setTextColor(ContextCompat.getColor(context, Colors.black1))
        setTextSizeSp(14f)
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT). apply {
            // END gravity puts the cost at the trailing edge, inside the 8dp padding, on the same
            // top line as the number.
            gravity = Gravity.END
        }
    }
}
