/*
 * Builds a plain header row holding one 16sp text view in Colors.gray1, vertically centered, with
 * equal padding on all four sides; callers set the text through textView.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.cells

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp

class InviteHeaderCell(context: Context) : LinearLayout(context) {

    companion object {
        private fun createTextView(context: Context): AppCompatTextView {
            return AppCompatTextView(context).also {
                it.setTextSizeSp(16f)
                it.setTextColor(ContextCompat.getColor(context, Colors.gray1))
                it.layoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
                )
            }
        }
    }

    val textView: TextView = createTextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // Inside apply, this is the padding value in pixels, while setPadding resolves to the cell
        // itself, so all four sides get 10.dpToPx().
        10.dpToPx().apply { setPadding(this, this, this, this) }

        addView(textView)
    }

}
