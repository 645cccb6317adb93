/*
 * Builds a confirmation page in which a vertical column sits in the vertical middle of a frame,
 * with 25dp margins on each side. The column holds a centered warning text loaded from a string
 * resource, then name, email and phone text views in bold 18sp that the caller fills in. All views
 * are public fields made at construction, and init adds them in display order. Only tvName gets
 * its own LinearLayout params, with a 20dp top margin and horizontal centering. The warning, email
 * and phone views carry no params of their own, so the container gives them its defaults when they
 * are added.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.registration

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.addViews
import com.jalnovex.commonappcomponents.main_classes.constants.colorFromRes
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes

/** Страница подтверждения введённых данных: имя, email и телефон. */
class ConfirmPageView(context: Context) : FrameLayout(context) {
	val innerHolder: LinearLayout = LinearLayout(context).also {
		it.orientation = LinearLayout.VERTICAL
		it.layoutParams = FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).also { p ->
			p.gravity = Gravity.CENTER_VERTICAL
			p.leftMargin = 25.dpToPx(); p.rightMargin = 25.dpToPx()
		}
	}
	val tvWarning: TextView = AppCompatTextView(context).also {
		it.setTextColor(Colors.black1.colorFromRes(context))
		it.text = R.string.check_fields_correct.stringFromRes()
		it.gravity = Gravity.CENTER
		it.setTextSizeSp(16f)
	}
	val tvName: TextView = AppCompatTextView(context).also {
		it.setTextColor(Colors.black1.colorFromRes(context))
		it.setTextSizeSp(18f)
		it.layoutParams = LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).also { p ->
			p.topMargin = 20.dpToPx(); p.gravity = Gravity.CENTER_HORIZONTAL
		}
		it.setTypeface(null, Typeface.BOLD)
		// CENTER gravity centers the text inside the view, so a name that wraps stays centered
		// line by line.
		it.gravity = Gravity.CENTER
	}
	val tvEmail: TextView = AppCompatTextView(context).also {
		it.setTextColor(Colors.black1.colorFromRes(context))
		it.setTextSizeSp(18f)
		it.setTypeface(null, Typeface.BOLD)
		it.gravity = Gravity.CENTER
	}
	val tvPhoneNumber: TextView = AppCompatTextView(context).also {
		it.setTextColor(Colors.black1.colorFromRes(context))
		it.setTextSizeSp(18f)
		it.setTypeface(null, Typeface.BOLD)
		it.gravity = Gravity.CENTER
	}

	init {
		this.innerHolder.addViews(this.tvWarning, this.tvName, this.tvEmail, this.tvPhoneNumber)
		addView(this.innerHolder)
	}
}
