/*
 * Draws itemsNumber 8dp dots in a vertically centered row, with a 10dp gap after every dot except
 * the last. Setting currentItem repaints every dot at once.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.registration

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout

import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.colorFromRes
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.CircleView

/** Точечный индикатор страниц. */
class PagesIndicator(
    context: Context,
    itemsNumber: Int
) : LinearLayout(context) {

	/** Текущая активная страница. */
	var currentItem = 0
	set(value) {
		// Assigning currentItem repaints right away. A value outside 0 until itemsNumber matches
		// no dot, so every dot turns gray.
		field = value
		update()
	}

	private lateinit var dots: Array<CircleView>

	init {
		orientation = HORIZONTAL
		gravity = Gravity.CENTER_VERTICAL
		val dotsList = mutableListOf<CircleView>()
		// Zero or a negative count creates no dots and leaves dots empty.
		if (itemsNumber > 0)
			repeat(itemsNumber) {
				val dot = CircleView(context, Colors.gray1)
				val params = LayoutParams(8.dpToPx(), 8.dpToPx())
				if (it < itemsNumber - 1)
					params.rightMargin = 10.dpToPx()
				dot.layoutParams = params
				addView(dot)
				dotsList.add(dot)
			}
		dots = dotsList.toTypedArray()
		// The initial repaint marks dot 0, because the initializer for currentItem does not call
		// the setter.
		update()
	}

	// Активная точка — чёрная и непрозрачная, остальные — серые и полупрозрачные
	private fun update() {
		// Indexing dots by child position assumes the dots are the only children, one for each
		// dot.
		val childCount = childCount
		if (childCount > 0)
			repeat(childCount) {
				val dot = dots[it]
				val (colorId, alpha) = if (it == currentItem)
					// With 3 dots and currentItem 1, the middle dot is black at alpha 1 and the
					// two outer dots are gray at alpha 0.6.
					Colors.black1 to 1f
				else
					Colors.gray1 to 0.6f
				dot.circleDrawer.paint.color = colorId.colorFromRes(context)
				dot.alpha = alpha
				// The paint color changed behind the view's back, so invalidate is needed to
				// redraw the dot.
				dot.invalidate()
			}
	}

}
