/*
 * Dialer key whose lower view is a small image, 16 by 8 dp, set 6 dp below the label. DialerView
 * casts this view to ImageView to set its picture.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.dialer

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView

import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx

class ImageDialerButton(context: Context) : DialerButton(context) {

    override fun createLowerView(): View = AppCompatImageView(context).apply {
        layoutParams = LinearLayout.LayoutParams(
            16.dpToPx(),
            8.dpToPx()
        ).apply { topMargin = 6.dpToPx() }
    }
}
