/*
 * Builds one editable row: a text label on the start side, an edit icon in a fixed-width box on
 * the end side, and a 1dp line along the bottom. The row is a vertical LinearLayout. Its first
 * child is a horizontal holder that takes all the height left after the line. All child views are
 * public fields, so callers can change the text or attach click handling.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.edit_profile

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
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.login.HorizontalLine

class EditView(context: Context) : LinearLayout(context) {
    val mainHorizontalHolder = LinearLayout(context).apply {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // A height of 0 with weight 1 makes the holder take all the row's height except the fixed
        // 1dp line below it. For example, a 50dp row leaves 49dp for the holder.
        layoutParams = LayoutParams(MATCH_PARENT, 0).apply {
            weight = 1f
        }
    }
    val horizontalLine = HorizontalLine(context).apply {
        layoutParams = LayoutParams(MATCH_PARENT, 1.dpToPx())
    }
    val tvText: TextView = AppCompatTextView(context).apply {
        // This fixed text shows until a caller sets tvText.text.
        text = "Name"
        gravity = Gravity.START or Gravity.CENTER_VERTICAL
        setTextColor(ContextCompat.getColor(context, Colors.black1))
        setTextSizeSp(20f)
        // A width of 0 with weight 1 makes the label take the width left after the 60dp button box
        // and its own 15dp start margin, so long text wraps instead of pushing the icon off the
        // row.
        layoutParams = LayoutParams(0, WRAP_CONTENT).apply {
            marginStart = 15.dpToPx()
            weight = 1f
        }
    }
    val buttonHolder = FrameLayout(context).apply {
        foregroundGravity = Gravity.CENTER
        // The box is 60dp wide and as tall as the row, so it gives a larger touch area than the
        // 20dp icon.
        layoutParams = LayoutParams(60.dpToPx(), MATCH_PARENT)
    }
    val iconIv: ImageView = AppCompatImageView(context).apply {
        setImageResource(Images.ic_edit)
        layoutParams = FrameLayout.LayoutParams(20.dpToPx(), 20.dpToPx()).apply {
            // The icon is centered in the box by its own layout gravity.
            gravity = Gravity.CENTER
        }
    }
    init {
        orientation = VERTICAL
        mainHorizontalHolder.apply {
            // The label is added before the box, so it sits on the start side and the icon on the
            // end side.
            addView(tvText)
            buttonHolder.apply {
                addView(iconIv)
            }
            addView(buttonHolder)
        }
        addView(mainHorizontalHolder)
        addView(horizontalLine)
    }

}
