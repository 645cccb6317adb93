/*
 * Builds a row showing a small search icon followed by the R.string.search label in Colors.gray1,
 * both vertically centered with equal padding around them. The two child views are built by
 * companion factory methods and stored in public fields so callers can restyle them. They are
 * added icon first, so the icon sits at the start.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.cells

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes

class InviteSearchCell(context: Context) : LinearLayout(context) {

    companion object {
        private fun createSearchIconImageView(context: Context): AppCompatImageView {
            return AppCompatImageView(context).also {
                it.setImageResource(Images.search_grey)
                it.scaleType = ImageView.ScaleType.FIT_CENTER
                // Width and height both come from the same 15.dpToPx() value, giving a square box
                // that FIT_CENTER scales the image into without cropping.
                val params = 15.dpToPx().let { LayoutParams(it, it) }
                it.layoutParams = params
            }
        }

        private fun createSearchTextView(context: Context): AppCompatTextView {
            return AppCompatTextView(context).also {
                it.setTextSizeSp(18f)
                // The label is resolved once here at construction; the 10.dpToPx() left margin set
                // below separates it from the icon.
                it.text = R.string.search.stringFromRes()
                it.setTextColor(ContextCompat.getColor(context, Colors.gray1))
                val params = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
                ).also { it.leftMargin = 10.dpToPx() }
                it.layoutParams = params
            }
        }
    }

    val searchIconImageView: ImageView = createSearchIconImageView(context)
    val searchTextView: TextView = createSearchTextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // As in the header cell, this is the pixel value inside apply and setPadding applies to
        // the cell, giving 10.dpToPx() on every side.
        10.dpToPx().apply { setPadding(this, this, this, this) }

        addView(searchIconImageView)
        addView(searchTextView)
    }

}
