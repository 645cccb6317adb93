/*
 * Lays out a horizontal, vertically centered row with a 25dp checkbox on the left and a caption
 * 7dp to its right. Both are public fields, so the caller sets the caption text and reads the
 * checked state.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.registration

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView

import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp

/** Чекбокс с подписью; ссылки в подписи кликабельны. */
class CheckboxHolder(context: Context) : LinearLayout(context) {
	val checkbox: CheckBox = AppCompatCheckBox(context).also {
		// Removing the button drawable leaves the background selector to draw both the checked and
		// unchecked looks, sized by the 25dp params.
		it.setButtonDrawable(null)
		it.setBackgroundResource(Images.checkbox_selector)
		it.isChecked = false
		it.layoutParams = LayoutParams(25.dpToPx(), 25.dpToPx())
	}
	val text: TextView = AppCompatTextView(context).also {
		it.gravity = Gravity.START
		it.linksClickable = true
		// Without LinkMovementMethod, touches on link spans in the caption would not reach them.
		it.movementMethod = LinkMovementMethod.getInstance()
		it.maxLines = 2
		it.setSingleLine(false)
		it.setTextSizeSp(15f)
		it.layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).also { p -> p.leftMargin = 7.dpToPx() }
	}

	init {
		orientation = HORIZONTAL
		gravity = Gravity.CENTER_VERTICAL
		addView(checkbox)
		addView(text)
	}
}
