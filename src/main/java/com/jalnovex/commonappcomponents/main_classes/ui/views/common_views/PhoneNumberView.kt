/*
 * Lays out a small call icon followed by a bold 14sp black1 number label in one row. No
 * orientation is set, so LinearLayout's default horizontal orientation applies. Callers put the
 * number into numberTextView. Both children are centred vertically, so the 12dp icon lines up with
 * the middle of the text whatever its height.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.common_views

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp

class PhoneNumberView(context: Context) : LinearLayout(context) {

    val iconImageView: ImageView = createIconImageView(context)
    val numberTextView: TextView = createNumberTextView(context)

    private fun createIconImageView(context: Context): AppCompatImageView
    {
        return AppCompatImageView(context).apply {
            setImageResource(Images.call_icon)
            layoutParams = LayoutParams(12.dpToPx(), 12.dpToPx()).apply {
                gravity = Gravity.CENTER_VERTICAL
            }
        }
    }

    private fun createNumberTextView(context: Context): AppCompatTextView
    {
        return AppCompatTextView(context).apply {
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            setTextSizeSp(14f)
            setTextColor(ContextCompat.getColor(context, Colors.black1))
            setTypeface(null, Typeface.BOLD)
            layoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                gravity = Gravity.CENTER_VERTICAL
                marginStart = 4.dpToPx()
            }
        }
    }

    /**
     * Must stay below the property declarations, because Kotlin runs initializers and init blocks
     * in textual order; moved above them, it would add views that are still null. The icon is
     * added first, so it comes first in the row.
     */
    init {
        addView(iconImageView)
        addView(numberTextView)
    }
}
