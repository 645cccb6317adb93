/*
 * Builds a clickable vertical block of two texts, a black top text of up to two lines above a gray
 * single-line text, both 16sp and cut with an end ellipsis. All spacing is derived from one margin
 * value.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.common_views

import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.addViews
import com.jalnovex.commonappcomponents.main_classes.constants.colorFromRes
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp

class SourceTopExtraView(context: Context) : LinearLayout(context) {

    /**
     * This must stay declared above the text views, because initialisers run top to bottom and the
     * factories read it; declared lower, they would read 0.
     */
    val horizontalMargin = 8.dpToPx()
    val topTextView: TextView = createTopTextView(context)
    val bottomTextView: TextView = createBottomTextView(context)

    init {
        orientation = VERTICAL
        isClickable = true
        addViews(topTextView, bottomTextView)
    }

    private fun createTopTextView(ctx: Context) = AppCompatTextView(ctx).apply {
        setTextColor(Colors.black1.colorFromRes(ctx))
        setTextSizeSp(16f)
        maxLines = 2
        ellipsize = TextUtils.TruncateAt.END
        layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            leftMargin = horizontalMargin
            rightMargin = horizontalMargin
            // Half the side margin: with 8dp, this leaves 4dp above the first text.
            topMargin = horizontalMargin / 2
        }
    }

    private fun createBottomTextView(ctx: Context) = AppCompatTextView(ctx).apply {
        setTextColor(Colors.gray1.colorFromRes(ctx))
        setTextSizeSp(16f)
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            leftMargin = horizontalMargin
            rightMargin = horizontalMargin
            // A quarter margin gives 2dp between the texts, and the full 8dp stays below the
            // second one.
            topMargin = horizontalMargin / 4
            bottomMargin = horizontalMargin
        }
    }
}
