/*
 * Builds a vertical recent-call cell with three stacked rows: a bold call-type title, then a
 * number and duration, then a time and a recording label. The second and third rows are
 * FrameLayouts, and each holds two children pinned to the start and end edges. Every child is
 * created in a property initializer, and init nests the pairs into their holders before adding the
 * rows.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.cells

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.addViews
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setClickable
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp

/**
 * The rows are added in the order title, middle, bottom, which fixes their top-to-bottom order.
 */
class CalleeRecentCallCell(context: Context): LinearLayout(context) {
    val recentCallTypeTextView: TextView = createRecentCallTypeTextView(context)

    val middleTextsHolder = createMiddleTextsHolder(context)
    val numberTextView: TextView = createNumberTextView(context)
    val durationTextView: TextView = createDurationTextView(context)

    val bottomHolder = createBottomHolder(context)
    val timeTextView: TextView = createTimeTextView(context)
    val recordingButton: TextView = createRecordingButton(context)

    init {
        orientation = VERTICAL

        // Padding is 12dp horizontally and 3dp vertically around all three rows.
        setPadding(12.dpToPx(), 3.dpToPx(), 12.dpToPx(), 3.dpToPx())


        addView(recentCallTypeTextView)

        middleTextsHolder.addViews(numberTextView, durationTextView)
        addView(middleTextsHolder)

        // The time is pinned to the start and the recording label to the end of the same
        // FrameLayout line.
        bottomHolder.addViews(timeTextView, recordingButton)
        addView(bottomHolder)
    }

    private fun createRecentCallTypeTextView(context: Context) = AppCompatTextView(context).apply {
        setTextColor(ContextCompat.getColor(context, Colors.black1))
        gravity = Gravity.START
        setTextSizeSp(16f)
        setTypeface(null, Typeface.BOLD)
        // Height 0 with weight 1 lets the title row absorb any vertical space the two WRAP_CONTENT
        // rows leave when the cell is given a fixed height.
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, 0).apply {
            weight = 1f
        }
    }

    private fun createMiddleTextsHolder(context: Context) = FrameLayout(context).apply {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            // This leaves a 2dp gap between the title and the number/duration row.
            topMargin = 2.dpToPx()
        }
    }

    private fun createNumberTextView(context: Context) = AppCompatTextView(context). apply {
        setTextColor(ContextCompat.getColor(context, Colors.black1))
        setTextSizeSp(14f)
        // The params are built explicitly as FrameLayout.LayoutParams because the parent is a
        // FrameLayout, whereas the bare LayoutParams in this class means LinearLayout's.
        layoutParams = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.START
        }
    }

    private fun createDurationTextView(context: Context) = AppCompatTextView(context). apply {
        setTextColor(ContextCompat.getColor(context, Colors.black1))
        setTextSizeSp(14f)
        layoutParams = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            // END gravity places the duration on the same line as the number, at the opposite
            // edge.
            gravity = Gravity.END
        }
    }


    private fun createBottomHolder(context: Context) = FrameLayout(context). apply {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    private fun createTimeTextView(context: Context) = AppCompatTextView(context). apply {
        // The time uses the lighter grayWhite color at 12sp, which sets it apart from the 14sp
        // texts above.
        setTextColor(ContextCompat.getColor(context, Colors.grayWhite))
        setTextSizeSp(12f)
        layoutParams = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.START
        }
    }

    private fun createRecordingButton(context: Context) = AppCompatTextView(context). apply {
        setTextColor(ContextCompat.getColor(context, Colors.gray1))
        setTextSizeSp(14f)
        // The label text is read from the call_recording string resource once, at creation.
        text = context.resources.getString(R.string.call_recording)
        setClickable()
        layoutParams = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT). apply {
            // END gravity pins the label to the trailing edge, opposite the time.
            gravity = Gravity.END
        }
    }
}
