/*
 * A text view that paints a circle, sized to the view, behind its text.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.common_views

import android.content.Context
import android.graphics.Canvas
import androidx.appcompat.widget.AppCompatTextView
import com.jalnovex.commonappcomponents.main_classes.ui.tools.CircleDrawer

class CircleTextView(context: Context, colorRes: Int): AppCompatTextView(context) {
    val circleDrawer: CircleDrawer
    init {
        circleDrawer = CircleDrawer(context, colorRes)
    }

    override fun onDraw(canvas: Canvas) {
        // Drawing the circle before super.onDraw puts the text on top of it.
        circleDrawer.onDraw(canvas, width, height)
        super.onDraw(canvas)
    }
}
