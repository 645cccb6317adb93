/*
 * Dialer key whose lower view is a gray caption at 13 sp, sized to its content, under the 28 sp
 * label. DialerView casts this view to TextView to fill in letters such as ABC, and leaves it
 * untouched when the model's caption is empty.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.dialer

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp

class TextDialerButton(context: Context) : DialerButton(context) {

    override fun createLowerView(): View = AppCompatTextView(context).apply {
        setTextColor(ContextCompat.getColor(context, Colors.grayWhite))
        setTextSizeSp(13f)
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
    }
}
