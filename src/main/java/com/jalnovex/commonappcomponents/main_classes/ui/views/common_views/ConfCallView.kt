/*
 * Builds a horizontal call bar: a bold caller label, then two rounded, semi-transparent text
 * buttons labelled with the end and to-private strings. Each child is created by its own factory
 * method as its property initializes. The init block then adds the children in left-to-right
 * order. All three views are public so callers can set the caller text and attach click handling,
 * and this class wires no listeners itself.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.common_views

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.ui.tools.RoundedBackground

class ConfCallView(context: Context) : LinearLayout(context) {

    /**
     * Must stay declared above endButton and toPrivate, because Kotlin runs property initializers
     * in textual order. If it were moved below them, the factory methods would read it before
     * assignment and get 0, a fully transparent color.
     */
    private val buttonsBackgroundColor = Color.parseColor("#70000000")

    val callerTextView: TextView = createCallerTextView(context)
    val endButton: TextView = createEndButton(context)
    val toPrivate: TextView = createToPrivate(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(callerTextView)
        addView(endButton)
        addView(toPrivate)
    }

    private fun createCallerTextView(context: Context): AppCompatTextView {
        return AppCompatTextView(context).apply {
            setTextColor(ContextCompat.getColor(context, Colors.white2))
            setTextSizeSp(15f)
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            setTypeface(null, Typeface.BOLD)
            // Zero width with weight 2, against weight 1 for each button, splits the row's
            // leftover width 2:1:1; with 300dp left after margins, the label gets 150dp and each
            // button 75dp.
            layoutParams = LinearLayout.LayoutParams(0, WRAP_CONTENT).apply {
                topMargin = 3.dpToPx()
                weight = 2f
                marginStart = 15.dpToPx()
            }
        }
    }
    private fun createEndButton(context: Context): AppCompatTextView {
        return AppCompatTextView(context).apply {
            background = RoundedBackground(
                buttonsBackgroundColor,
                5.dpToPx().toFloat(),
                RoundedBackground.RoundedBackgroundMode.ALL
            )
            isAllCaps = false
            isClickable = true
            isFocusable = true
            gravity = Gravity.CENTER
            setTextColor(ContextCompat.getColor(context, android.R.color.holo_red_light))
            setTypeface(null, Typeface.BOLD)
            text = R.string.end.stringFromRes()
            layoutParams = LinearLayout.LayoutParams(0, MATCH_PARENT).apply {
                topMargin = 3.dpToPx()
                weight = 1f
                // LinearLayout.LayoutParams has no minHeight, so inside this apply it resolves to
                // the text view's own minimum height, letting the button shrink to the row height
                // that MATCH_PARENT gives it.
                minHeight = 0
            }
        }
    }
    private fun createToPrivate(context: Context): AppCompatTextView {
        return AppCompatTextView(context).apply {
            background = RoundedBackground(
                buttonsBackgroundColor,
                5.dpToPx().toFloat(),
                RoundedBackground.RoundedBackgroundMode.ALL
            )
            isAllCaps = false
            isClickable = true
            isFocusable = true
            gravity = Gravity.CENTER
            setTextColor(ContextCompat.getColor(context, Colors.white2))
            setTypeface(null, Typeface.BOLD)
            text = R.string.to_private.stringFromRes()
            layoutParams = LinearLayout.LayoutParams(0, MATCH_PARENT).apply {
                topMargin = 3.dpToPx()
                weight = 1f
                marginEnd = 15.dpToPx()
                marginStart = 7.dpToPx()
                minHeight = 0
            }
        }
    }
}
