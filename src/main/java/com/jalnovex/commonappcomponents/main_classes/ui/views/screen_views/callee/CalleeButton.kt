package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.callee

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp

/**
 * One action of the callee card: a round tappable icon over its label.
 */
class CalleeButton(context: Context, @DrawableRes iconRes: Int, title: String) : LinearLayout(context) {
    val button: ImageView = AppCompatImageView(context).apply {
        setImageResource(iconRes)
        scaleType = ImageView.ScaleType.CENTER_INSIDE
        isClickable = true
        layoutParams = LayoutParams(48.dpToPx(), 48.dpToPx())
    }
    val text: TextView = AppCompatTextView(context).apply {
        this.text = title
        setTextColor(ContextCompat.getColor(context, Colors.grayWhite))
        setTextSizeSp(11f)
        gravity = Gravity.CENTER_HORIZONTAL
        layoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { topMargin = 4.dpToPx() }
    }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        addView(button)
        addView(text)
    }
}
