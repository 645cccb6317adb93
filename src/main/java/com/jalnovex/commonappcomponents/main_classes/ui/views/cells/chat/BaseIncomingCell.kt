/*
 * Lays out an incoming message row after the inherited date label. The row has a selection
 * checkbox, a 30 dp avatar and a message container, placed side by side. The message container is
 * a FrameLayout that stacks three layers in the order they are added: the content container, the
 * sender name with the reply preview below it, and the time in the bottom end corner. Every view
 * is created in a property initializer, so the init block only nests views that already exist.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat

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

import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.addViews
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.ui.tools.CheckboxHelper
import com.jalnovex.commonappcomponents.main_classes.ui.tools.CheckboxView
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.IncomingCellProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.AvatarHolderView
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.ReplyForwardView

open class BaseIncomingCell(context: Context) : BaseDateCell(context), IncomingCellProtocol, CheckboxView {
    /**
     * Reads and writes the view's own tag, so tagObj and tag always hold the same value.
     */
    override var tagObj: Any?
        get() = tag
        set(value) { tag = value }

    /**
     * Setting this also sets the left, top and right padding to zero. For example, assigning 8
     * results in padding (0, 0, 0, 8).
     */
    override var bottomPadding: Int
        get() = paddingBottom
        set(value) { setPadding(0, 0, 0, value) }

    /**
     * The cast assumes CheckboxHelper gives its checkbox LinearLayout.LayoutParams, and any other
     * type throws when the cell is built. Vertical centering lines the checkbox up with the middle
     * of the horizontal row.
     */
    override val checkboxHelper: CheckboxHelper = CheckboxHelper(context).apply {
        checkbox.layoutParams = (checkbox.layoutParams as LinearLayout.LayoutParams).also {
            it.gravity = Gravity.CENTER_VERTICAL
        }
    }
    val horizontalHolder = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        layoutParams = LinearLayout.LayoutParams (
            MATCH_PARENT,
            WRAP_CONTENT
        ).also { it.marginStart = 5.dpToPx() }
    }
    override val avatarHolder = AvatarHolderView(context).apply {
        layoutParams = LinearLayout.LayoutParams(
            30.dpToPx(),
            30.dpToPx()
        ).also {
            // Keeps the avatar at the top of the row when the message container is taller than 30
            // dp.
            it.gravity = Gravity.TOP
            it.marginStart = 5.dpToPx()
        }
    }
    override val mainContainer: FrameLayout = FrameLayout(context).apply {
        layoutParams = LinearLayout.LayoutParams(
            WRAP_CONTENT,
            WRAP_CONTENT
        ).also {
            it.marginStart = 10.dpToPx()
            // The 40 dp end margin keeps the message container away from the far edge of the row,
            // while marginStart spaces it from the avatar.
            it.marginEnd = 40.dpToPx()
        }
    }
    /**
     * Insets the sender name and reply preview by 10 dp on each side and 5 dp above and below,
     * inside mainContainer.
     */
    val innerFrameContentHolder: FrameLayout = FrameLayout(context).apply {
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
    override val userNameTextView: TextView = AppCompatTextView(context).apply {
        setTextSizeSp(17f)
        setTypeface(null, Typeface.BOLD)
        setTextColor(ContextCompat.getColor(context, Colors.main_with_dark_mode))
        layoutParams = FrameLayout.LayoutParams(
            WRAP_CONTENT,
            WRAP_CONTENT
        ).also {
            // Pins the name to the top start corner of innerFrameContentHolder.
            it.gravity = Gravity.TOP or Gravity.START
        }
    }
    override val replyView: ReplyForwardView = ReplyForwardView(context).apply {
        layoutParams = LinearLayout.LayoutParams(
            WRAP_CONTENT,
            WRAP_CONTENT
        )
    }
    val userNameLinearHolder: LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams = LinearLayout.LayoutParams(
            WRAP_CONTENT,
            WRAP_CONTENT
        )
    }
    /**
     * Added first to mainContainer, so it is drawn beneath the name block and the time. This class
     * leaves it empty.
     */
    val contentContainer: FrameLayout = FrameLayout(context).apply {
        layoutParams = FrameLayout.LayoutParams(
            WRAP_CONTENT,
            WRAP_CONTENT
        )
    }
    override val timeTextView: TextView = AppCompatTextView(context).apply {
        setTextSizeSp(14f)
        setTextColor(ContextCompat.getColor(context, Colors.gray1))
        layoutParams = (FrameLayout.LayoutParams(
            WRAP_CONTENT,
            WRAP_CONTENT
        )).also {
            it.marginEnd = 10.dpToPx()
            it.bottomMargin = 5.dpToPx()
            // mainContainer is a FrameLayout, so the time is drawn over whatever sits in that
            // corner instead of being placed after it.
            it.gravity = Gravity.BOTTOM or Gravity.END
        }
    }

    /**
     * Views are nested from the inside out: the name and reply go into their holders before those
     * holders go into mainContainer and the horizontal row.
     */
    init {
        userNameLinearHolder.addView(userNameTextView)
        userNameLinearHolder.addView(replyView)
        innerFrameContentHolder.addViews(
            userNameLinearHolder
        )
        mainContainer.addViews(
            contentContainer,
            innerFrameContentHolder,
            timeTextView
        )
        // The order here sets the order from start to end: checkbox, then avatar, then message
        // container.
        horizontalHolder.addViews(
            checkboxHelper.checkbox,
            avatarHolder,
            mainContainer
        )
        addView(horizontalHolder)
    }

}
