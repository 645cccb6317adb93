/*
 * Text view for a chat message body, styled with 18sp black text that wraps its content inside a
 * LinearLayout.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.content_container_views

import android.content.Context
import android.text.method.LinkMovementMethod
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp

class MessageTextView(context: Context) : AppCompatTextView(context) {
    init {
        isClickable = true
        isFocusable = false
        setTextColor(ContextCompat.getColor(context, Colors.black1))
        setTextSizeSp(18f)
        layoutParams = LinearLayout.LayoutParams(-2, -2)
        // LinkMovementMethod lets tappable link spans in the text react to touches, which plain
        // TextView text does not do.
        movementMethod = LinkMovementMethod.getInstance()
    }
}
