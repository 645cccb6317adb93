/*
 * Builds a message-editing overlay as a vertical LinearLayout: a dim, partly transparent button
 * fills the space above, and a white row at the bottom holds a multi-line text field, a submit
 * icon and a cancel icon. All parts are public vals, so the owner wires the taps, including taps
 * on the dim area, and reads the entered text. This class only sets layout and appearance, and no
 * listeners are attached here.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.edit_message

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.addViews
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setClickable
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp

class EditMessageView(context: Context) : LinearLayout(context)
{
    /**
     * Height 0 with weight 1 gives this dim layer all height the edit row does not use, and the
     * ARGB color is partly transparent black.
     */
    val backgroundButton: Button = AppCompatButton(context).apply {
        setBackgroundColor(Color.parseColor("#90000000"))
        layoutParams = LinearLayout.LayoutParams(-1, 0).apply {
            weight = 1f
        }
    }
    val editMessageHolder = LinearLayout(context).apply {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // The row is at least 60dp tall and grows with the text field's wrap_content (-2) height.
        minimumHeight  = 60.dpToPx()
        setBackgroundColor(ContextCompat.getColor(context, Colors.white1))
        layoutParams = LayoutParams(-1,-2)
    }
    val editText: EditText = AppCompatEditText(context).apply {
        isVerticalScrollBarEnabled = true
        setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))

        setTextSizeSp(19f)
        hint = context.resources.getString(R.string.send_message)
        // Multi-line text with sentence capitalization, and IME_FLAG_NO_ENTER_ACTION keeps the
        // enter key inserting new lines instead of firing an editor action.
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        imeOptions = EditorInfo.IME_FLAG_NO_ENTER_ACTION
        isSingleLine = false
        // Growth stops at 150dp, and longer text scrolls inside the field, which is why the
        // vertical scrollbar is enabled.
        maxHeight = 150.dpToPx()

        // Width 0 with weight 1 gives the field all row width left after the two 27dp icons and
        // their end margins.
        layoutParams = LinearLayout.LayoutParams(0,-2).apply {
            weight = 1f

            marginStart = 10.dpToPx()
            // Copies the start margin, so both sides are 10dp.
            marginEnd = marginStart
            topMargin = 8.dpToPx()
            bottomMargin = 8.dpToPx()
        }

    }


    val submitButton: ImageView = AppCompatImageView(context).apply {
        setImageResource(Images.ic_submit_edit)

        setClickable()
        val size = 27.dpToPx()
        layoutParams = LinearLayout.LayoutParams(size, size).apply {
            marginEnd = 18.dpToPx()
        }
    }
    val cancelButton: ImageView = AppCompatImageView(context).apply {
        setImageResource(Images.ic_remove)
        setClickable()
        val size = 27.dpToPx()
        layoutParams = LinearLayout.LayoutParams(size, size).apply {
            marginEnd = 15.dpToPx()
        }
    }


    /**
     * Children stack in the order added, with the dim button on top and the edit row at the
     * bottom, and the row gets its three children before it is attached.
     */
    init
    {
        orientation = VERTICAL

        addView(backgroundButton)
        editMessageHolder.addViews(editText,submitButton,cancelButton)
        addView(editMessageHolder)
    }
}
