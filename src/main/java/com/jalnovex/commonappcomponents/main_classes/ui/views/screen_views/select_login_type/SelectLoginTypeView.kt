/*
 * Layers a stretched background image under SelectLoginTypeInnerHolder, with both filling the
 * whole frame.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.select_login_type

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.addViews
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.MainViewProtocol

class SelectLoginTypeView(context: Context): FrameLayout(context), MainViewProtocol {
    val background_2: ImageView = run {
        val background = AppCompatImageView(context)
        background.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // FIT_XY stretches the image to the frame's exact size without keeping its aspect ratio,
        // so no edge is left uncovered.
        background.scaleType = ImageView.ScaleType.FIT_XY
        background.setImageResource(Images.call_background_no_dark_mode)
        background
    }
    val innerHolder: SelectLoginTypeInnerHolder = run {
        val _innerHolder = SelectLoginTypeInnerHolder(context)
        _innerHolder.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT,
        )

        _innerHolder
    }

    init {
        // background_2 is passed first because FrameLayout draws later children over earlier ones,
        // which keeps the image behind the login content.
        this.addViews(background_2, innerHolder)
    }
}
