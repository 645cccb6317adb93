/*
 * Fills a circle with a colour resolved once from a resource. It is centred in the given width and
 * height.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.tools

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

class CircleDrawer(val context: Context, @ColorRes colorRes: Int) {

    val paint = Paint().apply {
        color = ContextCompat.getColor(context, colorRes)
    }

    fun onDraw(canvas: Canvas, width: Int, height: Int) {
        // The radius is half the width. A width of 25 puts the centre at 12 by integer division,
        // while the radius is 12.5. The height only sets the vertical centre.
        canvas.drawCircle((width / 2).toFloat(), (height / 2).toFloat(), width / 2f, paint)
    }
}
