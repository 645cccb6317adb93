package com.jalnovex.commonappcomponents.main_classes.ui.views.cells

import android.content.Context
import android.view.Gravity
import android.widget.AbsListView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp

/**
 * One row of the choose-number dialog: the number alone.
 */
class ChoosePhoneCell(context: Context) : LinearLayout(context) {
    val numberTextView: TextView = AppCompatTextView(context).apply {
        setTextColor(ContextCompat.getColor(context, Colors.black1))
        setTextSizeSp(16f)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            marginStart = 20.dpToPx()
            marginEnd = 20.dpToPx()
        }
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        layoutParams = AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 48.dpToPx())
        addView(numberTextView)
    }
}
