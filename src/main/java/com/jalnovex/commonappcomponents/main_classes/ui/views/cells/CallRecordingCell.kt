/*
 * Builds a vertical recording cell with three rows: a centered date header, a row with the
 * recording name and a checkbox, and a row with the duration and time. The checkbox comes from a
 * CheckboxHelper created first. Each horizontal row uses zero-width, weight-1 children to share
 * its width. All children are created in property initializers and nested in init.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.cells

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.addViews
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.ui.tools.CheckboxHelper

class CallRecordingCell (context: Context): LinearLayout(context) {
    /**
     * This must stay declared above checkbox, because property initializers run in order and
     * checkbox reads checkboxHelper.checkbox. If it were declared below, checkbox would be read
     * before the helper is assigned.
     */
    val checkboxHelper = CheckboxHelper(context)
    val dateTextView: TextView = createDateTextView(context)

    val topRowHolder = createTopRowHolder(context)
    val recNameTextView: TextView = createRecNameTextView(context)
    val checkbox = checkboxHelper.checkbox

    val bottomRowHolder = createBottomRowHolder(context)
    val durationTextView: TextView = createDurationTextView(context)
    val timeTextView: TextView = createTimeTextView(context)

    init {
        orientation = VERTICAL
        // The cell has 15dp horizontal padding and no vertical padding; the fixed 30dp date row
        // supplies the top spacing.
        setPadding(15.dpToPx(), 0, 15.dpToPx(), 0)

        addView(dateTextView)

        // The name takes weight 1 in the top row, so it fills whatever width the checkbox leaves
        // and pushes the checkbox to the end.
        topRowHolder.addViews(recNameTextView, checkbox)
        addView(topRowHolder)

        bottomRowHolder.addViews(durationTextView, timeTextView)
        addView(bottomRowHolder)
    }


    private fun createDateTextView(context: Context) = AppCompatTextView(context).apply {
        setTextSizeSp(16f)
        setTextColor(ContextCompat.getColor(context, Colors.gray1))
        gravity = Gravity.CENTER
        // The date row spans the full width at a fixed 30dp height, with its text centered both
        // ways.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 30.dpToPx())
    }

    private fun createTopRowHolder(context: Context) = LinearLayout(context).apply {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    private fun createRecNameTextView(context: Context) = AppCompatTextView(context).apply {
        setTextSizeSp(18f)
        setTextColor(ContextCompat.getColor(context, Colors.black1))
        // LayoutParams here is LinearLayout.LayoutParams. A width of 0 with weight 1 gives the
        // name all the leftover horizontal space in the row.
        layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT).apply {
            weight = 1f
        }
    }

    private fun createBottomRowHolder(context: Context) = LinearLayout(context).apply {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            // This leaves a 5dp gap between the name row and the duration/time row.
            topMargin = 5.dpToPx()
        }
    }

    private fun createDurationTextView(context: Context) =  AppCompatTextView(context).apply {
        setTextSizeSp(16f)
        setTextColor(ContextCompat.getColor(context, Colors.gray1))
        // Duration and time both use width 0 and weight 1, so they split the row evenly: a row
        // 330dp wide gives each one 165dp.
        layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT). apply {
            weight = 1f
        }
    }

    private fun createTimeTextView(context: Context) = AppCompatTextView(context).apply {
        setTextSizeSp(16f)
        // END gravity moves the time to the far edge of its half, mirroring the duration on the
        // start side.
        gravity = Gravity.END
        setTextColor(ContextCompat.getColor(context, Colors.gray1))
        layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT). apply {
            weight = 1f
        }
    }
}
