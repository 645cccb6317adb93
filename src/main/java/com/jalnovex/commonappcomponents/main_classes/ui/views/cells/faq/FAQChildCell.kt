/*
 * A vertical row holding one full-width text view. Its 30dp left padding equals the 30dp icon
 * column width in FAQGroupCell, so the child text lines up with the group header text.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.cells.faq

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx

class FAQChildCell(context: Context): LinearLayout(context) {
    val text: TextView
        init{
            orientation = VERTICAL
            text = AppCompatTextView(context).apply {
                setPadding(30.dpToPx(), 0, 10.dpToPx(), 0)
                setTextColor(ContextCompat.getColor(context, Colors.black1))
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the text spans the row's width
                // and wraps to its own height.
                layoutParams = LayoutParams(-1, -2)
            }
            addView(text)
        }
}
