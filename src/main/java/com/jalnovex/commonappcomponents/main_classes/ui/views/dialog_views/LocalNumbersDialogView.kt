/*
 * Composes a vertical local-numbers dialog body on a rounded white background. From top to bottom
 * it holds a title, an empty-state message, a list that absorbs the remaining height, and two
 * centred text-style actions for getting a new number and closing. The class adds both the
 * empty-state text and the list and never changes their visibility. The list adapter and both
 * click actions are also left to the code that uses these public fields.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.dialog_views

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.addViews
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setClickable
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.NoDividersListView

class LocalNumbersDialogView(context: Context) : LinearLayout(context) {

    val titleTextView: TextView = AppCompatTextView(context).apply {
        setTextColor(
            ContextCompat.getColor(context, Colors.black1)
        )
        setTextSizeSp(16f)
        text = R.string.local_numbers.stringFromRes()
        gravity = Gravity.CENTER_HORIZONTAL

        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = 10.dpToPx()
        }
    }

    /**
     * Gray and slightly smaller than the title, so it reads as secondary text. It is added
     * unconditionally, sitting between the title and the list.
     */
    val noLocalNumbersTextView: TextView = AppCompatTextView(context).apply {
        setTextColor(ContextCompat.getColor(context, Colors.gray1))
        setTextSizeSp(15f)
        text = R.string.no_local_numbers.stringFromRes()
        gravity = Gravity.CENTER_HORIZONTAL

        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = 10.dpToPx()
        }
    }

    val listView: ListView = NoDividersListView(context).apply {
        // Height 0 with weight 1 lets the list take the height the other four children leave,
        // which keeps both action rows visible. rightMargin copies leftMargin after it is set,
        // giving equal 10 insets on both sides.
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT, 0
        ).apply {
            weight = 1f
            topMargin = 7.dpToPx()
            leftMargin = 10.dpToPx()
            rightMargin = leftMargin
        }
    }

    /**
     * A TextView serves as the button. Its fixed 37 height and CENTER gravity centre the label
     * vertically within that row.
     */
    val getNewButton: TextView = AppCompatTextView(context).apply {
        text = R.string.get_local_number.stringFromRes()
        setTextColor(ContextCompat.getColor(context, Colors.main_with_dark_mode))
        setTextSizeSp(16f)
        setClickable()
        gravity = Gravity.CENTER

        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, 37.dpToPx())
    }

    /**
     * Styled the same way as getNewButton, so the two actions look alike. Only the string resource
     * differs.
     */
    val closeButton: TextView = AppCompatTextView(context).apply {
        text = context.resources.getString(R.string.close)
        setTextColor(ContextCompat.getColor(context, Colors.main_with_dark_mode))
        setTextSizeSp(16f)
        setClickable()
        gravity = Gravity.CENTER

        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, 37.dpToPx())
    }

    /**
     * The addViews order sets the vertical order. CENTER_HORIZONTAL centres the wrap-width title,
     * message and both action rows, while the list spans the full width minus its margins.
     */
    init {
        setBackgroundResource(Images.rounded_bg_white)
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        addViews(
            titleTextView,
            noLocalNumbersTextView,
            listView,
            getNewButton,
            closeButton
        )
    }

}
