/*
 * Builds a horizontal header row with two parts: a fixed 30dp column holding a down-arrow image,
 * then bold text that takes the remaining width. The arrow sits inside its own FrameLayout so it
 * can be pinned to the top of that column rather than sized against the row.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.cells.faq

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.addViews
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx

class FAQGroupCell(context: Context): LinearLayout(context) {
    val iconHolder: FrameLayout
    val icon: ImageView
    val text: TextView
    init {
        orientation = HORIZONTAL
        iconHolder = FrameLayout(context).apply {
            layoutParams = LayoutParams(30.dpToPx(), -2)
        }
        icon = AppCompatImageView(context).apply {
            setImageResource(Images.down_arrow)
            layoutParams = FrameLayout.LayoutParams(-1, -2).apply {
                // The fixed offset from the top keeps the arrow in place when the text wraps onto
                // several lines.
                topMargin = 15.dpToPx()
                gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            }
        }
        text = AppCompatTextView(context).apply {
            setTextColor(ContextCompat.getColor(context, Colors.black1))
            setTypeface(null, Typeface.BOLD)
            // Inside apply, the 10dp Int is this, while setPadding resolves to the text view. The
            // result is 10dp on top, right and bottom, with none on the left.
            10.dpToPx().apply { setPadding(0, this, this, this) }
            layoutParams = LayoutParams(-1, -2)
        }
        iconHolder.addView(icon)
        addViews(iconHolder, text)
    }
}
