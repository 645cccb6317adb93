/*
 * Presents one reply in a ticket thread as a vertical stack: a centered gray date, the author, the
 * reply body, a container for attachment rows and a 1dp separator line at the bottom. All children
 * are built by factories as the fields initialize, and the init block adds them in that visual
 * order. The texts are left empty for the caller, and nothing here adds children to the
 * attachments container.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.cells

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.addViews
import com.jalnovex.commonappcomponents.main_classes.constants.colorFromRes
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.login.HorizontalLine

class TicketReplyCell(context: Context) : LinearLayout(context) {
    val dateTextView: TextView = createDateTextView(context)
    val authorTextView: TextView = createAuthorTextView(context)
    val detailsTextView: TextView = createDetailsTextView(context)
    val attachmentsHolder: LinearLayout = createAttachmentsHolder(context)
    val lineView: HorizontalLine = createLineView(context)

    init {
        orientation = VERTICAL

        addViews(dateTextView, authorTextView, detailsTextView, attachmentsHolder, lineView)
    }

    //########### Create Views ############
    private fun createDateTextView(context: Context): TextView {
        return AppCompatTextView(context).apply {
            setTextSizeSp(15f)

            setTextColor(ContextCompat.getColor(context, Colors.gray1))

            gravity = Gravity.CENTER

            // Full width with CENTER gravity centers the date across the whole cell, not within a
            // box that only wraps the text.
            this.layoutParams = LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                topMargin = 17.dpToPx()
            }
        }
    }

    private fun createAuthorTextView(context: Context): TextView {
        return AppCompatTextView(context).apply {
            setTextColor(Colors.black1.colorFromRes(context))

            gravity = Gravity.CENTER_HORIZONTAL

            setTextSizeSp(17f)

            this.layoutParams = LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                marginStart = 10.dpToPx()
                topMargin = 5.dpToPx()
                // This copies the 10dp assigned two lines above, so it must stay after that
                // assignment; placed earlier, it would read marginStart before it holds 10dp.
                marginEnd = marginStart
            }
        }
    }

    private fun createDetailsTextView(context: Context): TextView {
        return AppCompatTextView(context).apply {
            setTextColor(Colors.black1.colorFromRes(context))

            gravity = Gravity.CENTER_HORIZONTAL

            setTextSizeSp(16f)

            this.layoutParams = LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                marginStart = 10.dpToPx()
                marginEnd = marginStart
                topMargin = 5.dpToPx()
            }
        }
    }

    private fun createAttachmentsHolder(context: Context): LinearLayout {
        return LinearLayout(context).apply {
            orientation = VERTICAL

            gravity = Gravity.START

            // Unlike the texts above it, the holder has no start margin, so attachment rows begin
            // flush at the cell's start edge. Its width wraps to its widest row.
            this.layoutParams = LayoutParams(WRAP_CONTENT, MATCH_PARENT).apply {
                marginEnd = 10.dpToPx()
            }
        }
    }

    private fun createLineView(context: Context): HorizontalLine {
        return HorizontalLine(context).apply {
            // Added last in the init block, this full-width line is 1dp tall and marks the bottom
            // edge of the reply.
            this.layoutParams = LayoutParams(MATCH_PARENT, 1.dpToPx())
        }
    }
}
