/*
 * Builds a two-part vertical row: a horizontal holder 48.dpToPx() tall containing an icon, a
 * label, a SwitchCompat and a CircleTextView count, then a separator line under it. Each child
 * comes from a companion factory that sets its own layout params. The fields are initialized in
 * declaration order, and init then nests the four inner views into innerHolder and stacks
 * innerHolder over the line. All four inner views are added and left visible, so callers decide
 * which ones to hide for each row.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.cells

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat

import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.CircleTextView
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.login.HorizontalLine

class ProfileOptionCell(context: Context) : LinearLayout(context)
{

    val innerHolder: LinearLayout = createInnerHolder(context)
    val iconImageView: ImageView = createIconImageView(context)
    val textTextView: TextView = createTextTextView(context)
    val switcher: SwitchCompat = createSwitcher(context)
    val vmCountTextView: TextView = createVmCountTextView(context)
    val line: HorizontalLine = createLine(context)

    /**
     * Stays below the field declarations because Kotlin initializes them in textual order; the
     * companion's factories are static, so declaring them later in the class is fine.
     */
    init
    {
        orientation = VERTICAL

        innerHolder.addView(iconImageView)
        innerHolder.addView(textTextView)
        innerHolder.addView(switcher)
        innerHolder.addView(vmCountTextView)

        addView(innerHolder)
        addView(line)
    }

    companion object
    {

        private fun createInnerHolder(context: Context): LinearLayout
        {
            return LinearLayout(context).also {
                it.orientation = HORIZONTAL
                it.gravity = Gravity.CENTER_VERTICAL
                it.layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    48.dpToPx()
                )
            }
        }

        private fun createIconImageView(context: Context): AppCompatImageView
        {
            return AppCompatImageView(context).also {
                val imageSize = 20.dpToPx()
                // The 20.dpToPx() start margin matches the separator's start margin, so the line
                // begins under the icon's left edge.
                val layoutParams = LayoutParams(imageSize, imageSize)
                layoutParams.marginStart = 20.dpToPx()
                it.layoutParams = layoutParams
            }
        }

        private fun createTextTextView(context: Context): AppCompatTextView
        {
            return AppCompatTextView(context).also {
                it.setTextColor(ContextCompat.getColor(context, Colors.black1))
                it.setTextSizeSp(16f)
                // Zero width with weight 1 makes the label absorb all leftover width in
                // innerHolder, pushing the switch and the count to the row's end.
                it.layoutParams = LayoutParams(
                    0,
                    LayoutParams.WRAP_CONTENT
                ).also { it.weight = 1f; it.marginStart = 15.dpToPx() }
            }
        }

        private fun createSwitcher(context: Context): SwitchCompat
        {
            return SwitchCompat(context).also {
                it.layoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
                ).also { it.marginStart = 10.dpToPx(); it.marginEnd = 18.dpToPx() }
            }
        }

        private fun createVmCountTextView(context: Context): CircleTextView
        {
            // The count is a fixed 25.dpToPx() square with centered bold 15sp text in
            // Colors.white2; its 18.dpToPx() end margin matches the switch's, so whichever control
            // is last ends the same distance from the edge.
            val circleView = CircleTextView(context, Colors.red1).also {
                it.gravity = Gravity.CENTER
                it.setTextColor(ContextCompat.getColor(context, Colors.white2))
                it.textAlignment = View.TEXT_ALIGNMENT_CENTER
                it.setTextSizeSp(15f)
                it.setTypeface(null, Typeface.BOLD)
                val size = 25.dpToPx()
                it.layoutParams = LayoutParams(size, size).also {
                    it.marginEnd = 18.dpToPx()
                }
            }

            return circleView
        }

        private fun createLine(context: Context): HorizontalLine
        {
            return HorizontalLine(context).also {
                // The line is 1.dpToPx() tall and fills the width minus its start inset, so it
                // runs from under the icon to the cell's end.
                it.layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    1.dpToPx()
                ).also { it.marginStart = 20.dpToPx() }
            }
        }

    }

}
