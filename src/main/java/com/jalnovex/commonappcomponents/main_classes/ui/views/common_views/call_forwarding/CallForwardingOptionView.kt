/*
 * Draws one 65dp row of a call-forwarding list. An option name and an optional forwarded number
 * are stacked at the left, and a 1dp line runs along the bottom. When editable, the row also gets
 * an edit icon at the right and a button covering the whole row. The private factories build the
 * children during property initialisation, and the init block places them in the FrameLayout.
 * numberText ties the number line's visibility to its text.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.call_forwarding

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.addViews
import com.jalnovex.commonappcomponents.main_classes.constants.colorFromRes
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setClickable
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.login.HorizontalLine

/**
 * editable is fixed at construction and only decides whether the icon and button are added, so a
 * read-only row has no button.
 */
class CallForwardingOptionView(context: Context, val editable: Boolean = true) : FrameLayout(context) {

    /**
     * Declaration order guarantees the holder and both texts exist before the init block fills the
     * holder.
     */
    val textViewsHolder: LinearLayout = createTextViewsHolder(context)
    val optionNameTextView: TextView = createOptionNameTextView(context)
    val forwardNumberTextView: TextView = createForwardNumberTextView(context)
    val button: Button = createButton(context)
    val line: HorizontalLine = createLine(context)
    val iconIv: ImageView = createIconIv(context)

    init {
        textViewsHolder.addViews(
            optionNameTextView,
            forwardNumberTextView
        )

        addViews(
            textViewsHolder,
            line
        )
        // Added last, the full-size button is drawn above the texts, the line and the icon, so it
        // covers the whole row.
        if (editable) addViews(
            iconIv,
            button
        )

        // These are LinearLayout parameters, so they apply when the row sits in a LinearLayout
        // such as CallForwardingOptionsView: full width, 65dp high.
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 65.dpToPx())
        // Passing the empty string through numberText hides the number line from the start, so a
        // new row shows only its option name.
        also { it.numberText = "" }
    }

    private fun createTextViewsHolder(ctx: Context) = LinearLayout(ctx).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(15.dpToPx(), 0, 15.dpToPx(), 0)
        gravity = Gravity.START

        layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            // Centre gravity keeps the text block vertically centred whether one or two lines are
            // visible.
            gravity = Gravity.CENTER
        }
    }

    private fun createOptionNameTextView(ctx: Context) = TextView(ctx).apply {
        setTextColor(Colors.black1.colorFromRes(ctx))
        setTextSizeSp(17f)
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun createForwardNumberTextView(ctx: Context) = TextView(ctx).apply {
        setTextColor(Colors.black1.colorFromRes(ctx))
        setTextSizeSp(15f)
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }


    private fun createButton(ctx: Context) = AppCompatButton(ctx).apply {
        setClickable(borderless = false)
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    private fun createLine(ctx: Context) = HorizontalLine(ctx).apply {
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1.dpToPx()).apply { gravity = Gravity.BOTTOM }
    }

    private fun createIconIv(ctx: Context) = AppCompatImageView(ctx).apply {
        setImageResource(Images.ic_edit)
        layoutParams = LayoutParams(20.dpToPx(), 20.dpToPx()).apply {
            // Pinned 15dp from the end edge, matching the holder's 15dp side padding.
            gravity = Gravity.END or Gravity.CENTER_VERTICAL
            marginEnd = 15.dpToPx()
        }

    }

    // The number line is hidden while it has no text
    var numberText: String
        get() = forwardNumberTextView.text.toString()
        set(value) {
            forwardNumberTextView.text = value
            // TextUtils.isEmpty only checks for zero length, so a value made of spaces keeps the
            // line visible.
            forwardNumberTextView.visibility = if (TextUtils.isEmpty(value)) View.GONE else View.VISIBLE
        }

}
