/*
 * Builds a small vertical tile with an icon above a text value, both centred horizontally. Both
 * children are public and left empty here, so the owning view sets the icon image and the value
 * text after construction. The init block fixes the orientation and adds the icon before the text,
 * which puts the icon on top.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.profile

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.addViews
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp

class AddonBalanceView (context: Context) : LinearLayout(context) {

    val iconView: ImageView = AppCompatImageView(context).apply {
        // FIT_CENTER scales the image to fit inside the fixed 30 by 20 dp box without distorting
        // its aspect ratio.
        scaleType = ImageView.ScaleType.FIT_CENTER
        layoutParams = LinearLayout.LayoutParams(30.dpToPx(), 20.dpToPx())
    }

    val tvValue: TextView = AppCompatTextView(context).apply {
        setTextSizeSp(16f)
        setTextColor(ContextCompat.getColor(context, Colors.black1))
        layoutParams =LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        ).apply { topMargin = 6.dpToPx() }
    }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        addViews(
            iconView, tvValue
        )
    }

}
