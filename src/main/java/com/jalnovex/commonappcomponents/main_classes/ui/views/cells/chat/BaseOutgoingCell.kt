/*
 * Lays out an outgoing message row after the inherited date label. A full-width FrameLayout holds
 * a selection checkbox at the start edge and a message container pushed to the right. Inside that
 * container are three stacked layers: the content container, a vertical holder with the reply
 * preview, and a time row that ends in a read status icon at the bottom end corner. There is no
 * avatar or sender name, and the checkbox shares the same frame rather than taking its own column.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.addViews
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.ui.tools.CheckboxHelper
import com.jalnovex.commonappcomponents.main_classes.ui.tools.CheckboxView
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.OutgoingCellProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.ReplyForwardView

open class BaseOutgoingCell(context: Context) : BaseDateCell(context), OutgoingCellProtocol, CheckboxView {
    override var tagObj: Any?
        get() = tag
        set(value) { tag = value }

    override var bottomPadding: Int
        get() = paddingBottom
        set(value) { setPadding(0, 0, 0, value) }

    override val checkboxHelper: CheckboxHelper = CheckboxHelper(context).apply {
        // FrameLayout.LayoutParams are required because the checkbox is a child of
        // mainContainerHolder, a FrameLayout. These params center it vertically at the start edge,
        // 5 dp in.
        checkbox.layoutParams = (FrameLayout.LayoutParams(
            0,
            25.dpToPx()
        )).also {
            it.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            it.marginStart = 5.dpToPx()
        }
    }
    /**
     * MATCH_PARENT width gives mainContainer room so its RIGHT gravity can move it to the right
     * edge of the row.
     */
    val mainContainerHolder = FrameLayout(context).apply {
        layoutParams = LinearLayout.LayoutParams(
            MATCH_PARENT,
            WRAP_CONTENT
        )
    }
    override val replyView = ReplyForwardView(context).apply {
        layoutParams = LinearLayout.LayoutParams(
            WRAP_CONTENT,
            WRAP_CONTENT
        )
    }
    override val mainContainer: FrameLayout = FrameLayout(context).apply {
        layoutParams = (FrameLayout.LayoutParams(
            WRAP_CONTENT,
            WRAP_CONTENT
        )).also {
            it.marginEnd = 10.dpToPx()
            // The 50 dp start margin limits how far the message container can extend toward the
            // left.
            it.marginStart = 50.dpToPx()
            // Gravity.RIGHT is absolute and does not flip to the left in right-to-left layouts,
            // unlike the END gravity used elsewhere.
            it.gravity = Gravity.RIGHT
        }
    }
    val contentContainer: FrameLayout = FrameLayout(context).apply {
        layoutParams = FrameLayout.LayoutParams(
            WRAP_CONTENT,
            WRAP_CONTENT
        )
    }
    /**
     * Stacks its children vertically, inset by 10 dp on each side and 5 dp above and below. Here
     * it holds only the reply preview.
     */
    val innerContentContainer: LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams = FrameLayout.LayoutParams(
            WRAP_CONTENT,
            WRAP_CONTENT
        ).also {
            it.marginEnd = 10.dpToPx()
            it.marginStart = 10.dpToPx()
            it.bottomMargin = 5.dpToPx()
            it.topMargin = 5.dpToPx()
        }
    }
    val timeHolder: LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        layoutParams = FrameLayout.LayoutParams(
            WRAP_CONTENT,
            WRAP_CONTENT
        ).also {
            // Pins the time and icon row to the bottom end corner of mainContainer, layered over
            // the content.
            it.gravity = Gravity.BOTTOM or Gravity.END
            it.bottomMargin = 5.dpToPx()
            it.marginEnd = 10.dpToPx()
        }
    }
    override val timeTextView: TextView = AppCompatTextView(context).apply {
        setTextSizeSp(14f)
        setTextColor(ContextCompat.getColor(context, Colors.gray1))
        layoutParams = LinearLayout.LayoutParams(
            WRAP_CONTENT,
            WRAP_CONTENT
        )
    }
    /**
     * A 15 dp square aligned to the bottom of timeHolder, placed 3 dp after the time text. No
     * image is set here.
     */
    override val readStatusIconImageView: ImageView = AppCompatImageView(context).apply {
        val size = 15.dpToPx()
        layoutParams = (LinearLayout.LayoutParams(
            size,
            size
        )).also {
            it.gravity = Gravity.BOTTOM
            it.bottomMargin = 1.dpToPx()
            it.marginStart = 3.dpToPx()
        }
    }

    /**
     * timeHolder and innerContentContainer are filled before they are added to mainContainer,
     * which then goes into mainContainerHolder.
     */
    init {
        timeHolder.addViews(
            timeTextView,
            readStatusIconImageView
        )
        innerContentContainer.addView(replyView)
        mainContainer.addViews(
            contentContainer,
            innerContentContainer,
            timeHolder
        )
        // The checkbox is added first, so mainContainer draws over it wherever the two overlap.
        mainContainerHolder.addViews(
            checkboxHelper.checkbox,
            mainContainer,
        )
        addView(mainContainerHolder)
    }
}
