/*
 * Lays out six registration rows: first name, last name, email, password, confirm password, and a
 * row combining a country picker with a phone field. Each row is followed by a one-dp divider.
 * Every row is wrapped in its own FrameLayout holder with weight 1 under a weightSum of 6, so the
 * rows split this vertical layout's height evenly. Hard-coded ids chain the keyboard's Next action
 * from last name through email and both password fields to the phone field. Views are created by
 * property initializers and only attached in init.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.registration

import android.content.Context
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.hbb20.CountryCodePicker
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.MyCountryCodePicker
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.login.HorizontalLine
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.login.LoginEditText

class RegistrationEditTexts(context: Context) : LinearLayout(context) {

    /**
     * These ids are declared before the fields that read them because property initializers run in
     * source order. A later declaration would still be 0 when a field's id or nextFocusForwardId
     * is set. The values must stay distinct for focus lookups to reach the intended field.
     */
    private val lastNameId = 11
    private val phoneEtId = 12
    private val emailEtId = 13
    private val passwordEtId = 14
    private val confirmPasswordEtId = 15

    /**
     * A height of 0 with weight 1 lets the parent hand out height by weight. With weightSum 6 and
     * six holders, a layout 1200px tall gives each holder 200px.
     */
    private fun createHolder(): FrameLayout {
        return FrameLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                0
            ).apply {
                weight = 1.0f
                gravity = Gravity.CENTER
            }
        }
    }

    /**
     * Wrap-content height keeps each row at its natural height inside its weighted holder.
     */
    private fun createInnerHolder(): LinearLayout {
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
        }
    }

    /**
     * This field has no id and no nextFocusForwardId, so the explicit focus chain starts at the
     * last-name field.
     */
    val etFirstName: EditText = LoginEditText(context).apply {
        hint = R.string.first_name.stringFromRes()
        imeOptions = EditorInfo.IME_ACTION_NEXT
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
    }

    val line1: View = HorizontalLine(context).apply {
        layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1.dpToPx())
    }

    val editLastName: EditText = LoginEditText(context).apply {
        id = lastNameId
        hint = R.string.last_name.stringFromRes()
        imeOptions = EditorInfo.IME_ACTION_NEXT
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        nextFocusForwardId = emailEtId
    }

    val line2: View = HorizontalLine(context).apply {
        layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1.dpToPx())
    }

    val editEmail: EditText = LoginEditText(context).apply {
        id = emailEtId
        hint = R.string.email.stringFromRes()
        imeOptions = EditorInfo.IME_ACTION_NEXT
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        nextFocusForwardId = passwordEtId
    }

    val line3: View = HorizontalLine(context).apply {
        layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1.dpToPx())
    }

    val passwordEditText: EditText = LoginEditText(context).apply {
        id = passwordEtId
        hint = R.string.password.stringFromRes()
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        imeOptions = EditorInfo.IME_ACTION_NEXT
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        nextFocusForwardId = confirmPasswordEtId
        transformationMethod = PasswordTransformationMethod()
    }

    val line4: View = HorizontalLine(context).apply {
        layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1.dpToPx())
    }

    val confirmPasswordEditText: EditText = LoginEditText(context).apply {
        id = confirmPasswordEtId
        hint = R.string.confirm_password.stringFromRes()
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        imeOptions = EditorInfo.IME_ACTION_NEXT
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // Sends focus from the confirm field to the phone field in the last row; phoneEditText
        // carries phoneEtId for this link.
        nextFocusForwardId = phoneEtId
        transformationMethod = PasswordTransformationMethod()
    }

    val line5: View = HorizontalLine(context).apply {
        layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1.dpToPx())
    }

    val phoneEditText: EditText = LoginEditText(context).apply {
        inputType = InputType.TYPE_CLASS_PHONE
        hint = "123456789"
        id = phoneEtId
        layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    val ccp: CountryCodePicker = MyCountryCodePicker(context).apply {
        layoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        // Converts 16sp to whole pixels using this layout's scaled density; a density of 3.0 gives
        // the picker 48.
        val textSize = (16 * this@RegistrationEditTexts.resources.displayMetrics.scaledDensity).toInt()
        setTextSize(textSize)
    }

    /**
     * Must come after ccp and phoneEditText because it adds them. The picker goes first so it
     * keeps its own width, and the match-parent field fills the rest.
     */
    val phoneHolder: LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        layoutParams= LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        addView(ccp)
        addView(phoneEditText)
    }

    val line6: View = HorizontalLine(context).apply {
        layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1.dpToPx())
    }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        // Must equal the number of rows in viewsMap; with any other row count the weighted holders
        // no longer split the height evenly.
        this@RegistrationEditTexts.weightSum = 6f

        // mutableMapOf keeps insertion order, so iterating its keys attaches rows top to bottom
        // from 0 to 5. Each view appears in only one entry, because a view can have only one
        // parent and adding it a second time throws IllegalStateException.
        val viewsMap = mutableMapOf<Int, Array<View>>(
            0 to arrayOf(etFirstName, line1),
            1 to arrayOf(editLastName, line2),
            2 to arrayOf(editEmail, line3),
            3 to arrayOf(passwordEditText, line4),
            4 to arrayOf(confirmPasswordEditText, line5),
            5 to arrayOf(phoneHolder, line6)
        )

        // Each row sits in its own equally weighted holder
        viewsMap.keys.forEach {
            // Inside the inner apply, addView targets the inner holder and it is still the map
            // key. Inside also, it becomes the inner holder and addView targets the FrameLayout
            // holder, which this outer call then adds to the layout. The !! cannot fail because
            // every key comes from the map itself.
            addView(
                createHolder().apply {
                    createInnerHolder().apply {
                        viewsMap[it]!!.forEach { view -> addView(view) }
                    }.also {
                        addView(it)
                    }
                }
            )
        }
    }
}
