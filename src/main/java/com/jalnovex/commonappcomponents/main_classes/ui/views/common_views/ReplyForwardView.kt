/*
 * Builds a horizontal strip in code, with a thin vertical bar, two stacked single-line texts and
 * an image button, in that order. The private factories create every child while the properties
 * initialise, and the init block then sets the row direction and adds the children in display
 * order. Callers use the public properties to change the texts.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.common_views

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.colorFromRes
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setClickable
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp

class ReplyForwardView(context: Context) : LinearLayout(context) {

    /**
     * Properties initialise in declaration order before the init block, so every child exists when
     * it is added; no factory reads another property.
     */
    val topTextView: TextView = createTopTextView(context)
    val bottomTextView: TextView = createBottomTextView(context)
    val line: View = createLine(context)
    val closeButton: ImageButton = createCloseButton(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        addView(line)

        // The inner vertical layout keeps the two texts stacked while the outer row stays
        // horizontal.
        val textViewsHolder = LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            orientation = VERTICAL
            addView(topTextView)
            addView(bottomTextView)
        }

        addView(textViewsHolder)
        addView(closeButton)
    }

    /**
     * The top line is a bold 14sp header preset to "Reply", which callers may overwrite through
     * topTextView.
     */
    private fun createTopTextView(ctx: Context): AppCompatTextView = AppCompatTextView(ctx).apply {
        setTextSizeSp(14f)
        setTypeface(null, Typeface.BOLD)
        text = "Reply"
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setTextColor(ContextCompat.getColor(ctx, Colors.black1))
        maxLines = 1
    }

    /**
     * One line with an end ellipsis, so long content never makes the strip taller.
     */
    private fun createBottomTextView(ctx: Context): AppCompatTextView = AppCompatTextView(ctx).apply {
        setTextColor(ContextCompat.getColor(ctx, Colors.black1))
        setTextSizeSp(16f)
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        ellipsize = TextUtils.TruncateAt.END
        maxLines = 1
    }

    private fun createLine(ctx: Context): View = View(ctx).apply {
        setBackgroundColor(Colors.black1.colorFromRes(ctx))
        // The bar is 2dp wide and 32dp tall, and its 8dp right margin separates it from the text
        // column.
        layoutParams = LinearLayout.LayoutParams(2.dpToPx(), 32.dpToPx()).apply { rightMargin = 8.dpToPx() }
    }

    private fun createCloseButton(ctx: Context): AppCompatImageButton = AppCompatImageButton(ctx).apply {
        isClickable = true
        isFocusable = false
        setClickable(false, true)
        layoutParams = LinearLayout.LayoutParams(0, 0).apply { topMargin = 5.dpToPx(); gravity = Gravity.TOP }
    }
}
