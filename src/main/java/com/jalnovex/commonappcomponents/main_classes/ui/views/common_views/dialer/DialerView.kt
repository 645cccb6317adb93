/*
 * Builds a phone-style keypad: a number display with a backspace key, a grid of four rows of three
 * keys, and close and call buttons, stacked top to bottom. Key presses append symbols to the
 * display text, which is the only place the entered number is held. Each change is reported
 * through the optional DialerListener, and taps on call, close and the display are forwarded to it
 * too. The grid is built once in init from buttonModels, whose order and tags decide the rows, the
 * kind of each key and its special behavior.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.dialer

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setClickable
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.login.HorizontalLine

class DialerView(context: Context) : LinearLayout(context) {

    val horizontalLine = HorizontalLine(context).apply {
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            1.dpToPx()
        )
    }

    val inputTextHolder = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            50.dpToPx()
        )
    }

    val inputText: TextView = AppCompatTextView(context).apply {
        setTextSizeSp(24f)
        setTextColor(ContextCompat.getColor(context, Colors.black1))
        isClickable = true
        isFocusable = true
        gravity = Gravity.START or Gravity.CENTER_VERTICAL
        // A width of zero with weight 1 gives the display all of the row's width left over after
        // the 60 dp backspace button.
        layoutParams = LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.MATCH_PARENT
        ).apply {
            weight = 1f
            topMargin = 3.dpToPx()
            bottomMargin = 3.dpToPx()
            marginStart = 15.dpToPx()
        }
    }

    val backspaceButton: FrameLayout = FrameLayout(context).apply {
        setClickable()
        val width = 60.dpToPx()
        layoutParams = LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT)
    }

    val backspaceIcon: ImageView = AppCompatImageView(context).apply {
        setImageResource(Images.backspace_btn_selector)
        val size = 25.dpToPx()
        layoutParams = FrameLayout.LayoutParams(size, size).apply { gravity = Gravity.CENTER }
    }

    val horizontalLine2 = HorizontalLine(context).apply {
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            1.dpToPx()
        )
    }

    /**
     * Stretching all columns spreads each row's width over its keys. Weight 8 against the bottom
     * holder's 2.5 gives the grid about 76% of the height left after the 52 dp of lines and
     * display.
     */
    val buttonsTable = TableLayout(context).apply {
        isStretchAllColumns = true
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            0
        ).apply {
            weight = 8f
        }
    }

    val bottomButtonsHolder = FrameLayout(context).apply {
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            0
        ).apply {
            weight = 2.5f
        }
    }

    val closeButton: Button = AppCompatButton(context).apply {
        setClickable()
        text = R.string.close.stringFromRes()
        isAllCaps = false
        setTextColor(ContextCompat.getColorStateList(context, Colors.main_with_dark_mode))
        layoutParams = FrameLayout.LayoutParams(165.dpToPx(), 44.dpToPx()).apply {
            gravity = Gravity.CENTER
        }
    }

    val callButton: ImageButton = AppCompatImageButton(context).apply {
        setImageResource(Images.btn_selector_tube_white_in_green)
        // With the background cleared, only the selector image shows. FIT_START aligns that image
        // to the start and top of the 85 dp width.
        background = null
        scaleType = ImageView.ScaleType.FIT_START
        val width = 85.dpToPx()
        layoutParams = FrameLayout.LayoutParams(
            width,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply { gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL }
    }

    init {
        // The dialer is clickable and focusable, so touches on its empty areas stop here and do
        // not reach views behind it.
        isClickable = true
        isFocusable = true
        setBackgroundColor(ContextCompat.getColor(context, Colors.white1))
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        addView(horizontalLine)
        inputTextHolder.apply {
            addView(inputText)
            backspaceButton.addView(backspaceIcon)
            addView(backspaceButton)
        }
        addView(inputTextHolder)
        addView(horizontalLine2)
        // Starting a new row at tags 4, 7 and 10 splits the twelve models into four rows of three.
        // This depends on buttonModels keeping that order.
        var tableRow = getTableRow()
        buttonModels.forEach { model ->
            if (model.tag == 4 || model.tag == 7 || model.tag == 10) tableRow = getTableRow()
            val dialerButton = getButton(model.tag).apply {
                upperText.text = model.mainText
                val imageResource = model.imageResource
                // Only the tag-1 model has an image, and getButton makes tag 1 an
                // ImageDialerButton, so each cast matches the real type of the lower view. An
                // empty caption leaves the text view unset.
                if (imageResource != null) (lowerText as ImageView).setImageResource(imageResource)
                else if (!TextUtils.isEmpty(model.bottomText)) (lowerText as TextView).text = model.bottomText
                // The hash key's label is shrunk from the base 28 sp to 21 sp.
                if (model.tag == 12) upperText.setTextSizeSp(21f)
                button.setOnClickListener { onNumericButtonClick(model) }
                // A long press on zero inserts a plus. Returning true consumes the press, so the
                // click listener does not also append a zero.
                if (model.tag == 11) {
                    button.setOnLongClickListener {
                        addSymbol("+")
                        true
                    }
                }
            }
            tableRow.addView(dialerButton)
        }
        addView(buttonsTable)

        bottomButtonsHolder.apply {
            addView(closeButton)
            addView(callButton)
        }
        addView(bottomButtonsHolder)

        backspaceButton.setOnClickListener { removeLast() }
        // A long press clears the whole number and reports the empty string.
        backspaceButton.setOnLongClickListener {
            inputText.text = ""
            listener?.onDialerNumberChanged("")
            true
        }
        inputText.setOnClickListener { listener?.onDialerTappedOnText() }

        // Both call actions pass the displayed text as it is, which may be empty.
        callButton.setOnClickListener { listener?.onDialerCallPressed(currentText) }
        callButton.setOnLongClickListener {
            listener?.onDialerCallLongPressed(currentText)
            true
        }
        closeButton.setOnClickListener { listener?.onDialerClosePressed() }
    }

    /**
     * Each new row is added to the table at once, with zero height and weight 1, so the four rows
     * share the grid's height equally.
     */
    private fun getTableRow(): TableRow {
        return TableRow(context).apply {
            layoutParams = TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                0
            ).apply { weight = 1f }
            buttonsTable.addView(this)
        }
    }

    /**
     * Tag 1 gets an image lower view, and every other tag gets a text caption. A width of zero
     * leaves column width to the table's stretching, while height is fixed at 60 dp.
     */
    private fun getButton(tag: Int): DialerButton {
        val button = when (tag) {
            1 -> ImageDialerButton(context)
            else -> TextDialerButton(context)
        }
        val height = 60.dpToPx()
        button.layoutParams = TableRow.LayoutParams(0, height)
        return button
    }

    /**
     * Appends the key's main label, so star and hash enter the number as literal characters.
     */
    fun onNumericButtonClick(model: ButtonModel) {
        addSymbol(model.mainText)
    }

    /**
     * Puts the symbol after the current text, so 12 and 3 give 123, then reports the full new
     * number.
     */
    fun addSymbol(symbol: String) {
        val text = inputText.text.toString()
        val newText = String.format("%s%s", text, symbol)
        inputText.text = newText
        listener?.onDialerNumberChanged(newText)
    }

    /**
     * Drops the last character, so 123 becomes 12, then reports the updated text. On empty text
     * nothing changes and no callback fires.
     */
    fun removeLast() {
        val text = inputText.text.toString()
        if (!TextUtils.isEmpty(text)) {
            inputText.text = text.substring(0, text.length - 1)
            listener?.onDialerNumberChanged(currentText)
        }
    }

    var currentText: String
        get() = inputText.text.toString()
        // Assigning a value leaves the input text unchanged.
        set(value) {}

    /**
     * Every callback site uses ?., so events are dropped while this is null.
     */
    var listener: DialerListener? = null

    /**
     * Receives the number after every append, deletion or clear, plus taps on the display, call,
     * long-press call and close.
     */
    interface DialerListener {
        fun onDialerNumberChanged(newNumber: String)
        fun onDialerTappedOnText()
        fun onDialerCallPressed(number: String)
        fun onDialerCallLongPressed(number: String)
        fun onDialerClosePressed()
    }

    companion object {
        /**
         * Order matters here: init walks this array to fill the grid row by row. Tags pick the key
         * kind, the row breaks, the hash key's size and zero's long press.
         */
        val buttonModels: Array<ButtonModel> = arrayOf(
            ButtonModel("1", "", Images.voicemail, 1),
            ButtonModel("2", "ABC", tag = 2),
            ButtonModel("3", "DEF", tag = 3),
            ButtonModel("4", "GHI", tag = 4),
            ButtonModel("5", "JKL", tag = 5),
            ButtonModel("6", "MNO", tag = 6),
            ButtonModel("7", "PQRS", tag = 7),
            ButtonModel("8", "TUV", tag = 8),
            ButtonModel("9", "WXYZ", tag = 9),
            ButtonModel("*", "", tag = 10),
            ButtonModel("0", "+", tag = 11),
            ButtonModel("#", "", tag = 12),
        )
    }
}
