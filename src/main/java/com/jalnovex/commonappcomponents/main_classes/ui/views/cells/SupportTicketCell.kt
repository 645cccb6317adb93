/*
 * Lays out one support ticket entry as three stacked rows inside 12dp side padding: a bold
 * subject, a status line and a time line. The status line is a FrameLayout that holds a fixed
 * label at its start edge and a value at its end edge, so the two share one line on opposite
 * sides. Views are built by factories as the fields initialize, and the init block then nests the
 * texts in their holders before adding the rows in order. Only the label gets text here; the
 * subject, value and time are left for the caller.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.cells

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.addViews
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes

class SupportTicketCell(context: Context) : LinearLayout(context) {
    val subjectTextView: TextView = createSubjectTextView(context)
    val middleTextsHolder: FrameLayout = createMiddleTextsHolder(context)
    val statusTextView: TextView = createStatusTextView(context)
    val statusValueTextView: TextView = createStatusValueTextView(context)
    val bottomHolder: FrameLayout = createBottomHolder(context)
    val timeTextView: TextView = createTimeTextView(context)

    init {
        orientation = VERTICAL

        setPadding(12.dpToPx(), 3.dpToPx(), 12.dpToPx(), 3.dpToPx())

        addView(subjectTextView)

        middleTextsHolder.addViews(statusTextView, statusValueTextView)

        addView(middleTextsHolder)

        bottomHolder.addViews(timeTextView)

        addView(bottomHolder)
    }

    //########## Create Views ##########
    private fun createSubjectTextView(context: Context): TextView {
        return AppCompatTextView(context).apply {
            setTextColor(ContextCompat.getColor(context, Colors.black1))
            gravity = Gravity.START
            setTextSizeSp(18f)
            setTypeface(null, Typeface.BOLD)

            // Height 0 with weight 1 lets the subject take whatever height the cell has beyond the
            // two rows below it, when that height is fixed.
            this.layoutParams = LayoutParams(WRAP_CONTENT, 0).apply {
                weight = 1f
            }
        }
    }

    private fun createMiddleTextsHolder(context: Context): FrameLayout {
        return FrameLayout(context).apply {
            this.layoutParams = LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                topMargin = 2.dpToPx()
            }
        }
    }

    private fun createStatusTextView(context: Context): TextView {
        return AppCompatTextView(context).apply {
            setTextColor(ContextCompat.getColor(context, Colors.black1))
            setTextSizeSp(16f)

            // FrameLayout.LayoutParams is used because the parent is a FrameLayout, which reads
            // each child's gravity from that type. START keeps the label on the leading side.
            this.layoutParams = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                gravity = Gravity.START
            }

            text = R.string.status.stringFromRes()
        }
    }

    private fun createStatusValueTextView(context: Context): TextView {
        return AppCompatTextView(context).apply {
            setTextColor(ContextCompat.getColor(context, Colors.black1))
            setTextSizeSp(16f)

            this.layoutParams = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                // A FrameLayout stacks its children rather than placing them side by side, so only
                // these opposite gravities keep the value and the label apart on the shared line.
                gravity = Gravity.END
            }
        }
    }

    private fun createBottomHolder(context: Context): FrameLayout {
        return FrameLayout(context).apply {
            this.layoutParams = LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        }
    }

    private fun createTimeTextView(context: Context): TextView {
        return AppCompatTextView(context).apply {
            setTextColor(ContextCompat.getColor(context, Colors.grayWhite))
            setTextSizeSp(14f)

            this.layoutParams = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                gravity = Gravity.START
            }
        }
    }
}
