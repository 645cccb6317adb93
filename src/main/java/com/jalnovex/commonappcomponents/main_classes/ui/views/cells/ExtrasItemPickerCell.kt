/*
 * Builds a selectable list row in code: a radio button on the left and, beside it, a vertical
 * holder stacking a 16sp top text, a 14sp bottom text, a bold centered button label that starts
 * hidden, and a thin separator line. The companion's factory methods each build one child with its
 * layout params. The property initializers call them in declaration order, and init then assembles
 * the tree. The row implements Checkable by delegating to the radio button, so its checked state
 * lives only in that button, and setChecked, isChecked and toggle all read or write it.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.cells

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView

import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.colorFromRes
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setClickable
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.login.HorizontalLine

class ExtrasItemPickerCell(context: Context) : LinearLayout(context), Checkable {

    companion object {

        /**
         * The radio button is made non-clickable and non-focusable so it only shows state: taps
         * land on the row, and the checked value changes only through the Checkable methods below.
         */
        private fun createRadioButton(context: Context): AppCompatRadioButton {
            return AppCompatRadioButton(context).apply {
                isClickable = false
                isFocusable = false
                isFocusableInTouchMode = false
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).also { it.leftMargin = 10.dpToPx() }
            }
        }

        private fun createMainHolder(context: Context): LinearLayout {
            return LinearLayout(context).also {
                it.orientation = VERTICAL
                it.gravity = Gravity.CENTER_HORIZONTAL
                // MATCH_PARENT width in this horizontal row makes the holder take the width left
                // after the radio button and its 10.dpToPx() left margin.
                it.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            }
        }

        private fun createTopTextView(context: Context): AppCompatTextView {
            return AppCompatTextView(context).also {
                it.setTextSizeSp(16f)
                it.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).also { it.topMargin = 3.dpToPx() }
            }
        }

        private fun createBottomTextView(context: Context): AppCompatTextView {
            return AppCompatTextView(context).also {
                it.setTextSizeSp(14f)
                it.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).also { it.topMargin = 3.dpToPx() }
            }
        }

        private fun createButton(context: Context): AppCompatTextView {
            return AppCompatTextView(context).also {
                it.setTypeface(null, Typeface.BOLD)
                it.setTextSizeSp(16f)
                it.setTextColor(Colors.main_with_dark_mode.colorFromRes(context))
                it.gravity = Gravity.CENTER
                it.setClickable(false, false)
                it.setPadding(0, 3.dpToPx(), 0, 3.dpToPx())
                // GONE, not INVISIBLE, so the hidden button takes no height in the holder until a
                // caller makes it visible.
                it.visibility = View.GONE
                it.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            }
        }

        /**
         * The line is added last to the holder, so it spans only the text column and not the radio
         * button, with 8.dpToPx() of space above it.
         */
        private fun createLine(context: Context): HorizontalLine {
            return HorizontalLine(context).also {
                it.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1.dpToPx()
                ).also { it.topMargin = 8.dpToPx() }
            }
        }

    }

    val radioButton: RadioButton = createRadioButton(context)
    val mainHolder: LinearLayout = createMainHolder(context)
    val topTextView: TextView = createTopTextView(context)
    val bottomTextView: TextView = createBottomTextView(context)
    val button: TextView = createButton(context)
    val line: HorizontalLine = createLine(context)

    /**
     * Kotlin runs property initializers and init blocks in textual order, so this block must stay
     * below the fields it adds; placed above them, it would add views that are not yet created.
     */
    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        addView(radioButton)
        addView(mainHolder)

        mainHolder.addView(topTextView)
        mainHolder.addView(bottomTextView)
        mainHolder.addView(button)
        mainHolder.addView(line)
    }

    /**
     * Being Checkable lets a container such as a ListView in a choice mode mark the row by calling
     * setChecked on it; the call is forwarded to the radio button.
     */
    override fun setChecked(checked: Boolean) {
        radioButton.isChecked = checked
    }

    override fun isChecked(): Boolean {
        return radioButton.isChecked
    }

    override fun toggle() {
        radioButton.isChecked = !radioButton.isChecked
    }

}
