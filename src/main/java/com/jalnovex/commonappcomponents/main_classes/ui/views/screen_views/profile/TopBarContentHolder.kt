/*
 * Builds a vertical profile header, centered horizontally, that stacks a spacer, the avatar, a
 * bold name and two phone number rows from top to bottom in the order init adds them. Every child
 * is created at construction and exposed as a field, so callers fill in the avatar, name and
 * numbers afterwards. Only the spacer and the avatar have zero height with weights 0.5 and 2, so
 * they split whatever height is left once the name and numbers are measured. For example, 250 px
 * left over gives a 50 px spacer and a 200 px avatar.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.profile

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.PhoneNumberView
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.ProfilePictureWithPlaceholderAndProgressbar

/** Шапка профиля: аватар, имя и два номера телефона. Здесь только расположение. */
class TopBarContentHolder(context: Context) :
LinearLayout(context) {
	val topSpace: View = View(context).also {
		it.layoutParams = LayoutParams(0, 0).also { p -> p.weight = 0.5f }
	}
	val avatarHolder = ProfilePictureWithPlaceholderAndProgressbar(context).also {
		it.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0).also { p -> p.weight = 2f }
	}
	val nameTextView: TextView = AppCompatTextView(context).also {
		it.setTextColor(ContextCompat.getColor(context, Colors.black1))
		it.setTextSizeSp(26f)
		it.ellipsize = TextUtils.TruncateAt.END
		// Single line with END ellipsizing cuts a long name with a trailing ellipsis instead of
		// wrapping it and pushing the phone rows down.
		it.setSingleLine(true)
		it.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
		it.setTypeface(null, Typeface.BOLD)
		// The 20dp top margin is the gap between the avatar and the name.
		it.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).also { p -> p.topMargin = 20.dpToPx() }
	}
	val number1Holder = PhoneNumberView(context).also {
		it.layoutParams =
			LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).also { p -> p.topMargin = 5.dpToPx() }
	}
	val number2Holder = PhoneNumberView(context).also {
		it.layoutParams =
			LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).also { p -> p.topMargin = 3.dpToPx() }
	}

	init {
		orientation = VERTICAL
		// Centers the WRAP_CONTENT phone rows, which are narrower than the column.
		gravity = Gravity.CENTER_HORIZONTAL
		addView(topSpace)
		addView(avatarHolder)
		addView(nameTextView)
		addView(number1Holder)
		addView(number2Holder)
	}
}
