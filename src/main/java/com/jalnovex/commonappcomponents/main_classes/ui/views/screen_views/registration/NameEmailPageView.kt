/*
 * Builds a registration page in which a vertical column, vertically centered with 25dp side
 * margins, holds first name, last name and email fields. A 1dp divider follows each of the first
 * two fields, then a 15dp spacer. Keyboard navigation works as a chain. The first name field uses
 * NEXT with the default focus search, which finds the next focusable view below it. The last name
 * field jumps to the view whose id is emailEtId. The email field ends the chain with DONE. All
 * views are public fields, so the caller reads the entered text from them.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.registration

import android.content.Context
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.addViews
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.login.HorizontalLine
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.login.LoginEditText

/** Страница имени/фамилии/email. Фокус переходит по цепочке
  * имя → фамилия → email (imeOptions NEXT + nextFocusForwardId). */
class NameEmailPageView(context: Context) : FrameLayout(context) {
	/**
	 * Ids are plain integers assigned by hand, so emailEtId must stay unique in the view hierarchy
	 * for the nextFocusForwardId lookup to reach the email field.
	 */
	private val lastNameId = 11
	private val phoneEtId = 12
	private val emailEtId = 13
	val innerHolder: LinearLayout = LinearLayout(context).also {
		it.orientation = LinearLayout.VERTICAL
		it.layoutParams = FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
		).also { p ->
			p.gravity = Gravity.CENTER_VERTICAL
			p.leftMargin = 25.dpToPx(); p.rightMargin = 25.dpToPx()
		}
		it.weightSum = 10f
	}
	val etFirstName: EditText = LoginEditText(context).also {
		it.hint = R.string.first_name.stringFromRes()
		it.imeOptions = EditorInfo.IME_ACTION_NEXT
		// CAP_SENTENCES makes the keyboard start each name with a capital letter.
		it.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
		it.layoutParams = LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
	}
	val line1: View = HorizontalLine(context).also {
		// The fixed 1dp height makes the divider a thin rule under the field.
		it.layoutParams =
			LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1.dpToPx())
	}
	val spacer1: View = View(context).also {
		it.layoutParams =
			LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 15.dpToPx())
	}
	val editLastName: EditText = LoginEditText(context).also {
		it.id = lastNameId
		it.hint = R.string.last_name.stringFromRes()
		it.imeOptions = EditorInfo.IME_ACTION_NEXT
		it.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
		it.layoutParams = LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
		// Points forward focus at the id given to editEmail, so NEXT on the last name lands on the
		// email field.
		it.nextFocusForwardId = emailEtId
	}
	val line2: View = HorizontalLine(context).also {
		it.layoutParams =
			LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1.dpToPx())
	}
	val spacer2: View = View(context).also {
		it.layoutParams =
			LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 15.dpToPx())
	}
	val editEmail: EditText = LoginEditText(context).also {
		it.id = emailEtId
		it.hint = R.string.email.stringFromRes()
		// DONE instead of NEXT marks the email as the last field on the page.
		it.imeOptions = EditorInfo.IME_ACTION_DONE
		// The email address variation asks the keyboard for an email layout.
		it.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
		it.layoutParams = LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
	}

	init {
		this.innerHolder.addViews(
			this.etFirstName, this.line1, this.spacer1,
			this.editLastName, this.line2, this.spacer2, this.editEmail
		)
		addView(this.innerHolder)
	}
}
