/*
 * Builds, entirely in code, a vertical dialog body for picking a phone number: a bold title, a
 * list and a cancel button, stacked top to bottom. The list takes whatever height the title and
 * button leave. The class sets no adapter and no click listener, so the list's contents and the
 * cancel action come from whoever shows the view.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.dialog_views

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setClickable
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes

class ChoosePhoneDialogView(context: Context) : LinearLayout(context) {

    val chooseNumberTextView: TextView = AppCompatTextView(context).apply {
        gravity = Gravity.START or Gravity.CENTER_VERTICAL
        setTextColor(ContextCompat.getColor(context, Colors.black1))
        setTextSizeSp(18f)
        setTypeface(null, Typeface.BOLD)
        setText(R.string.select_number.stringFromRes())

        // The height is fixed at 60 through dpToPx, whatever the text size. marginEnd copies
        // marginStart only after marginStart is set, so both sides get the same converted 20.
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, 60.dpToPx()).apply {
            gravity = Gravity.START
            marginStart = 20.dpToPx()
            marginEnd = marginStart
        }
    }

    val listView: ListView = ListView(context).apply {
        // A height of 0 with weight 1 makes the list fill the space between the title's fixed
        // height and the button's wrapped height. A long list therefore scrolls instead of pushing
        // the cancel button out of the layout.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 0).apply {
            weight = 1f
        }
    }

    val cancelButton: Button = AppCompatButton(context).apply {
        text = context.resources.getString(R.string.cancel)
        setTextColor(ContextCompat.getColor(context, Colors.main_with_dark_mode))
        setTextSizeSp(14f)
        setClickable()
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }

    /**
     * The addView order sets the top-to-bottom order. CENTER_HORIZONTAL centres the wrap-width
     * cancel button, while the title's own START layout gravity keeps it left-aligned.
     */
    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        addView(chooseNumberTextView)
        addView(listView)
        addView(cancelButton)
    }
}
