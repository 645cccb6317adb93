/*
 * A plain view whose only content is a circle that CircleDrawer paints across the view's width and
 * height.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.common_views

import android.content.Context
import android.graphics.Canvas
import android.view.View
import com.jalnovex.commonappcomponents.main_classes.ui.tools.CircleDrawer

class CircleView(context: Context, colorRes: Int): View(context) {
    /**
     * Declared var, so another CircleDrawer can be assigned after construction, and the next
     * onDraw uses it.
     */
    var circleDrawer: CircleDrawer
    init {
        circleDrawer = CircleDrawer(context, colorRes)
    }
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        circleDrawer.onDraw(canvas, width, height)
    }
}
