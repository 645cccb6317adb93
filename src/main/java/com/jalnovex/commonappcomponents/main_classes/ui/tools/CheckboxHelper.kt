/*
 * Creates a square checkbox that starts at zero width and can be animated open to 25dp or closed
 * to 0. Each helper owns its own checkbox. However, the animation start value is kept in the
 * companion's currentWidth, which every instance reads and writes. beforeCallingOpen sets that
 * shared start point, and open() then animates from it. The animation writes each frame back to
 * the shared field and to this checkbox's width, so several helpers opened together stay in step.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.tools

import android.animation.ValueAnimator
import android.content.Context
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatCheckBox
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.utils.Logger

class CheckboxHelper(context: Context) {
    val checkbox: CheckBox = AppCompatCheckBox(context).apply {
        // The default check mark is removed, so the selector background is the only visible state.
        setButtonDrawable(null)
        setBackgroundResource(Images.checkbox_selector)
        isChecked = false
        isFocusable = false

        // Width 0 keeps the checkbox hidden until open(true) animates it. The height is fixed at
        // 25dp.
        layoutParams = LinearLayout.LayoutParams(0, CHECKBOX_SIZE.dpToPx())
    }

    fun setCheckboxMargin(marginLeft: Int = 0, marginRight: Int = 0, marginTop: Int = 0, marginBottom: Int = 0) {
        val layoutParams = checkbox.layoutParams

        // Margins are applied only when the params are LinearLayout params. Any other params are
        // reassigned unchanged.
        if (layoutParams is LinearLayout.LayoutParams) {
            layoutParams.leftMargin = marginLeft
            layoutParams.rightMargin = marginRight
            layoutParams.topMargin = marginTop
            layoutParams.bottomMargin = marginBottom
        }

        checkbox.layoutParams = layoutParams
    }


    fun open(open: Boolean) {
        val currentWidth = checkbox.measuredWidth
        // The early return uses this checkbox's measured width, but the animation below starts
        // from the shared companion width instead.
        if (open && currentWidth > 0 || !open && currentWidth == 0) {
            return
        }
        Logger.d(TAG, "opening $open")
        // Example: for closing, beforeCallingOpen(false) first raises the shared width to 25dp in
        // pixels, so the animation runs from full size down to 0 over 200 ms.
        val anim = ValueAnimator.ofInt(CheckboxHelper.currentWidth, if (open) CHECKBOX_SIZE.dpToPx() else 0)
        anim.addUpdateListener { valueAnimator ->
            CheckboxHelper.currentWidth = valueAnimator.animatedValue as Int
            setWidth(CheckboxHelper.currentWidth)
        }
        anim.duration = 200
        anim.start()
    }

    private fun setWidth(widthToSet: Int) {
        val layoutParams = checkbox.layoutParams
        layoutParams.width = widthToSet
        checkbox.layoutParams = layoutParams
    }

    companion object {

        const val TAG = "CheckboxHelper"
        const val CHECKBOX_SIZE = 25
        var currentWidth: Int = 0

        /**
         * This moves the shared start width to the end opposite the target. Opening from a width
         * above 0 restarts at 0. Closing from below full size restarts at full size. Otherwise the
         * value is left unchanged.
         */
        fun beforeCallingOpen(open: Boolean) {
            if (open && CheckboxHelper.currentWidth > 0) {
                CheckboxHelper.currentWidth = 0
            } else if (!open && CheckboxHelper.currentWidth < CHECKBOX_SIZE.dpToPx()) {
                CheckboxHelper.currentWidth = CHECKBOX_SIZE.dpToPx()
            }
        }

    }
}
