/*
 * Builds one dialer key as a frame that holds a vertical column with a large upper label over a
 * lower view supplied by the subclass. A transparent view the size of the whole key is stacked on
 * top of the column to take clicks. Subclasses decide only what the lower view is. DialerView
 * fills in the texts and attaches its listeners to `button`, not to the key itself.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.dialer

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.setClickable
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp

abstract class DialerButton(context: Context) : FrameLayout(context) {

    val mainHolder: LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.MATCH_PARENT
        ).apply { gravity = Gravity.CENTER }
    }

    val upperText: TextView = AppCompatTextView(context).apply {
        setTextColor(ContextCompat.getColor(context, Colors.main_with_dark_mode))
        setTextSizeSp(28f)
        typeface = Typeface.create("sans-serif-light", Typeface.NORMAL)
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * This call runs while the base class initializes, before any subclass field is set, so an
     * override can rely only on inherited state such as context.
     */
    val lowerText = createLowerView()

    val button: View = View(context).apply {
        setClickable()
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    abstract fun createLowerView(): View

    init {
        mainHolder.apply {
            addView(upperText)
            addView(lowerText)
        }
        // Because `button` is added after the column, it sits above the labels and receives the
        // touches meant for the key.
        addView(mainHolder)
        addView(button)
    }
}
