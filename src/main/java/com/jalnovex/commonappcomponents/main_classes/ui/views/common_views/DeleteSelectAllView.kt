/*
 * Builds a horizontal action row with a delete button at the start edge and a select-all button at
 * the end edge, separated by an invisible stretching spacer. The children are created by factory
 * methods as the properties initialize. The init block then adds them in that order, and it must
 * stay below the property declarations so the views exist when added. Both buttons are public for
 * callers, and no click listeners are set here.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.common_views

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.addViews
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setClickable
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes

class DeleteSelectAllView(context: Context) : LinearLayout(context) {

    val deleteButton: Button = createDeleteButton(context)
    val spacer: View = createSpacer(context)
    val selectAllButton: Button = createSelectAllButton(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addViews(deleteButton,spacer,selectAllButton)
    }

    private fun createDeleteButton(context: Context): AppCompatButton
    {
        return AppCompatButton(context).apply {
            setTextColor(ContextCompat.getColor(context, Colors.main_with_dark_mode))
            setTextSizeSp(16f)
            setClickable(false,false)
            // Turns off the default all-caps button transform, so the label keeps the casing of
            // its string resource.
            isAllCaps = false
            setText(context.resources.getString(R.string.delete))
            layoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                marginStart = 5.dpToPx()
            }
        }
    }

    private fun createSpacer(context: Context): View
    {
        return View(context).apply {
            // Zero width with weight 1 makes the spacer take all the width the two wrap-content
            // buttons leave, which pushes them to opposite ends; zero height keeps it from
            // affecting the row height.
            layoutParams = LayoutParams(0, 0).apply {
                weight = 1f
            }
        }
    }

    private fun createSelectAllButton(context: Context): AppCompatButton
    {
        return AppCompatButton(context).apply {
            setTextColor(ContextCompat.getColor(context, Colors.main_with_dark_mode))
            setTextSizeSp(16f)
            setClickable(false,false)
            isAllCaps = false
            text = R.string.select_all.stringFromRes()
            layoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                marginEnd = 5.dpToPx()
            }
        }
    }
}
