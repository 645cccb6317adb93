/*
 * A modal dialog whose whole layout is built in code during onCreate. It stacks these optional
 * sections in a fixed order inside one vertical layout: title, message, radio picker, validated
 * text field, phone-number input, list, custom view, extra buttons and cancel button, with thin
 * separator lines between them. The params classes carry the caller's callbacks in, and some
 * expose the created views back through their realButton, realEditText and realList fields. Every
 * dismissal triggered by the dialog's own controls goes through dismizz, which raises a flag. The
 * dismiss listener reads that flag and runs the cancel action only for other dismissals, such as a
 * back press.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.dialogs

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView

import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.colorFromRes
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.DialogButton
import com.jalnovex.commonappcomponents.main_classes.ui.views.dialog_views.InputNumberDialogView
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.login.HorizontalLine
import com.jalnovex.commonappcomponents.main_classes.utils.ViewUtils

/**
 * By default cancelButtonParams is a bold Cancel button that closes the dialog and does nothing;
 * its positional arguments map to title, closeWithAction=true, textBold=true, destructive=false
 * and action. Passing null removes the button and also means an outside dismissal runs no action.
 */
class PopupDialog(
    activity: Activity,
    val title: String? = null,
    val message: String? = null,
    val pickerParams: PickerParams? = null,
    val editTextParams: EditTextParams? = null,
    val inputPhoneNumberParams: InputPhoneNumberParams? = null,
    val listParams: ListParams? = null,
    val customViewParams: CustomViewParams? = null,
    val buttons: Array<ButtonParams> = arrayOf(),
    val cancelButtonParams: ButtonParams? = ButtonParams(
        R.string.cancel.stringFromRes(),
        true,
        true,
        false,
        {}
    )
) : AppCompatDialog(activity) {
    
    // Holds the field built for editTextParams and stays null otherwise; the validation closure
    // reads the text from here at tap time, not when the dialog was built.
    private var editTextView: EditText? = null
    // Set by dismizz and read by the dismiss listener; nothing resets it, so once the dialog
    // closes itself the cancel action is suppressed for that instance.
    private var selfDismissCalled: Boolean = false
    
    // The radio buttons get ids equal to their index, so the group's checked id is written
    // straight into selectedPosition. Its starting value picks the pre-checked button; if it is
    // out of range, no button is checked and OK reports that value unchanged unless the user picks
    // one.
    class PickerParams(
        val strings: Array<String>,
        var selectedPosition: Int = 0,
        val onSelectedAction: (Int) -> Unit
    )
    
    // Root vertical layout, assigned at the start of onCreate; addHorizontalLine and every section
    // append to its end, so the call order in onCreate is the visual order.
    lateinit var mainView: LinearLayout
    
    // Only entries of the buttons array get realButton filled in, and a button with
    // visibleOnAppear false starts as GONE. This lets the caller reveal it later through
    // realButton. The cancel button never receives realButton.
    class ButtonParams(
        val title: String,
        val closeWithAction: Boolean = true,
        val textBold: Boolean = false,
        val destructive: Boolean = false,
        val action: () -> Unit,
        var realButton: View? = null,
        var visibleOnAppear: Boolean = true
    )
    
    // validationFunc receives the current text and a callback. Passing true closes the dialog,
    // hides the keyboard and then calls action with the field and text; passing false shakes the
    // field and keeps the dialog open. The callback may be invoked later, asynchronously.
    class EditTextParams(
        val hint: String,
        val inputType: Int,
        val okButtonText: String = "OK",
        val action: (EditText, String) -> Unit,
        val validationFunc: (String, (Boolean) -> Unit) -> Unit,
        var realEditText: EditText? = null
    )
    
    // action is called only when the country-code picker reports a valid full number, and it
    // receives that number in its plus-prefixed form.
    class InputPhoneNumberParams(
        val okButtonText: String = "OK",
        val action: (String) -> Unit
    )
    
    // The adapter reads count on every getCount call, so changing it and notifying the list's
    // adapter changes the row count; getView receives the recycled row, if any, for reuse.
    interface ListProtocol {
        fun getView(convertView: View?, position: Int): View
        fun didSelect(position: Int)
        var count: Int
    }
    
    // selectEnabled gates didSelect and closeOnSelect; singleChoce turns on single-choice mode and
    // the change callback. A row is clickable when either flag is true.
    class ListParams(
        val listProtocol: ListProtocol,
        val closeOnSelect: Boolean = false,
        val selectEnabled: Boolean = true,
        val singleChoce: Boolean = false,
        val singleChoiceChangedCallback: ((Int) -> Unit)? = null,
        var realList: ListView? = null
    )
    
    // The dialog overwrites this view's layoutParams with full width and wrapped height, so size
    // settings on the caller's side are lost.
    class CustomViewParams(
        val customView: View
    )
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        /**
         * A transparent window background lets the rounded drawable set on mainView define the
         * visible shape.
         */
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mainView = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(Images.rounded_bg_white)
        }
        /**
         * Adding mainView here gives it the layout params that the sizing step at the end of
         * onCreate reads and casts, so this has to run before that step.
         */
        setContentView(mainView)
        /**
         * Used only for the picker's OK button; getTextView applies its own 45dp height to every
         * other button.
         */
        val buttonHeight = 45.dpToPx()
        
        if (title != null) {
            mainView.addView(
                AppCompatTextView(context).apply {
                    setPadding(10.dpToPx(), 10.dpToPx(), 10.dpToPx(), 0)
                    setTextColor(Colors.main_with_dark_mode.colorFromRes(context))
                    setTextSizeSp(19f)
                    gravity = Gravity.CENTER
                    setTypeface(null, Typeface.BOLD)
                    text = title
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                }
            )
        }
        
        if (message != null) {
            mainView.addView(
                AppCompatTextView(context).apply {
                    val padding = 10.dpToPx()
                    val padding2 = 20.dpToPx()
                    setPadding(
                        padding2,
                        padding,
                        padding2,
                        padding
                    )
                    setTextColor(Colors.black1.colorFromRes(context))
                    setTextSizeSp(18f)
                    gravity = Gravity.CENTER
                    text = message
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                }
            )
            
            // The separator after the message is added only when a button, the picker, the text
            // field or the phone input follows.
            if (buttons.isNotEmpty() ||
                cancelButtonParams != null ||
                pickerParams != null ||
                editTextParams != null ||
                inputPhoneNumberParams != null) {
                addHorizontalLine()
            }
        }
        
        /**
         * Zero height with weight 1 lets the picker's scroll view take whatever room is left, so a
         * long option list scrolls instead of pushing the buttons off screen.
         */
        if (pickerParams != null) {
            mainView.addView(
                ScrollView(context).apply {
                    isFocusable = false
                    isHorizontalScrollBarEnabled = false
                    addView(
                        RadioGroup(context).apply {
                            isFocusable = false
                            setPadding(
                                20.dpToPx(),
                                0,
                                20.dpToPx(),
                                10.dpToPx()
                            )
                            layoutParams = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                            // Because ids equal indices, checkedId is directly the chosen
                            // position; for example, tapping the third option stores 2.
                            setOnCheckedChangeListener { _, checkedId ->
                                pickerParams.selectedPosition = checkedId
                            }
                            // i numbers the buttons in order. For strings ["A","B","C"] with
                            // selectedPosition 1, the ids are 0, 1 and 2 and only B starts
                            // checked.
                            var i = 0
                            pickerParams.strings.forEach {
                                addView(
                                    AppCompatRadioButton(context).apply {
                                        setTextSizeSp(18f)
                                        text = it
                                        id = i
                                        if (i == pickerParams.selectedPosition) {
                                            isChecked = true
                                        }
                                        i += 1
                                    }
                                )
                            }
                        }
                    )
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0
                    ).apply {
                        topMargin = 10.dpToPx()
                        weight = 1f
                    }
                }
            )
    
            // The dialog closes first and then the selection is reported. The OK button below
            // calls this directly instead of going through getTextView, so this closure does its
            // own dismissal.
            val closeAction: () -> Unit = {
                dismizz()
                pickerParams.onSelectedAction(pickerParams.selectedPosition)
            }
            
            mainView.addView(
                HorizontalLine(context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1.dpToPx()
                    )
                }
            )
            
            mainView.addView(
                DialogButton(
                    context,
                    text = "OK",
                    bold = false,
                    destructive = false,
                    action = closeAction
                ).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        buttonHeight
                    )
                }
            )
            
            if (buttons.isNotEmpty() || cancelButtonParams != null) {
                addHorizontalLine()
            }
        }
        
        /**
         * The text field section reports its value only after the caller's validation approves it,
         * either from the OK button or from the keyboard's Done key.
         */
        if (editTextParams != null) {
            val editText = EditText(context).apply {
                // Exposes the field to the caller through the params before any callback can run.
                editTextParams.realEditText = this
                hint = editTextParams.hint
                imeOptions = EditorInfo.IME_ACTION_DONE
                inputType = editTextParams.inputType
                gravity = Gravity.CENTER
                background = null
                setPadding(
                    20.dpToPx(),
                    20.dpToPx(),
                    20.dpToPx(),
                    20.dpToPx()
                )
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                }
            }
            editTextView = editText
            mainView.addView(editText)
            addHorizontalLine()
    
            // Both the OK button and the Done key share this closure. The text is read when it
            // runs, and a missing field yields an empty string.
            val actionPart: () -> Unit = {
                val text = editTextView?.text?.toString() ?: ""
                editTextParams.validationFunc(text) { isValid ->
                    if (!isValid) {
                        editTextView?.let { view ->
                            ViewUtils.shakeView(view, context)
                        }
                    } else {
                        dismizz()
                        ViewUtils.showKeyboardInDialog(context, false)
                        // editTextView was set above whenever this section exists, so the non-null
                        // assertion holds here.
                        editTextParams.action(editTextView!!, text)
                    }
                }
            }
    
            // Masking keeps only the action bits of actionId. Returning false leaves the event
            // unconsumed, so the framework's default handling of Done still runs after validation
            // starts.
            editTextView?.setOnEditorActionListener { _, actionId, _ ->
                if ((actionId and EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                    actionPart()
                }
                false
            }
            
            // dismissOnAction is false because actionPart itself decides whether to close, based
            // on the validation result.
            mainView.addView(
                getTextView(
                    text = editTextParams.okButtonText,
                    bold = false,
                    dismissOnAction = false,
                    action = { actionPart() }
                )
            )
            
            
            if (buttons.isNotEmpty() || cancelButtonParams != null) {
                addHorizontalLine()
            }
            
            // Focuses the field and opens the keyboard as soon as the dialog is created.
            editTextView?.apply {
                requestFocus()
                ViewUtils.showKeyboardInDialog(context)
            }
        }
        
        /**
         * Like the picker, the list uses zero height and weight 1 so it fills the remaining space
         * and scrolls within it.
         */
        if (listParams != null) {
            mainView.addView(
                ListView(context).apply {
                    listParams.realList = this
                    setPadding(0, 7.dpToPx(), 0, 10.dpToPx())
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0
                    ).apply {
                        weight = 1f
                    }
                    // The adapter forwards count and row views to the caller's protocol. getItem
                    // returns a fresh placeholder that nothing in this dialog reads, and item ids
                    // are the positions.
                    adapter = object : BaseAdapter() {
                        override fun getCount() = listParams.listProtocol.count
                        override fun getItem(position: Int) = Any()
                        override fun isEnabled(position: Int) =
                            listParams.selectEnabled || listParams.singleChoce
                        override fun getItemId(position: Int) = position.toLong()
                        override fun getView(
                            position: Int,
                            convertView: View?,
                            parent: ViewGroup?
                        ) =
                            listParams.listProtocol.getView(convertView, position)
                    }
                    
                    // One tap can run both branches. With closeOnSelect and singleChoce both set,
                    // the dialog is dismissed before the single-choice callback fires.
                    onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                        if (listParams.selectEnabled) {
                            listParams.listProtocol.didSelect(position)
                            if (listParams.closeOnSelect) {
                                dismizz()
                            }
                        }
                        if (listParams.singleChoce) {
                            listParams.singleChoiceChangedCallback?.invoke(position)
                        }
                    }
                }
            )
            
            
            if (buttons.isNotEmpty() || cancelButtonParams != null) {
                addHorizontalLine()
            }
            
            // In single-choice mode the first row is pre-checked and the callback is told 0, but
            // only if the list has rows. A missing adapter counts as zero rows, so nothing is
            // checked and no callback runs.
            if (listParams.singleChoce) {
                listParams.realList?.apply {
                    choiceMode = ListView.CHOICE_MODE_SINGLE
                    if (adapter?.count ?: 0 > 0) {
                        setItemChecked(0, true)
                        listParams.singleChoiceChangedCallback?.invoke(0)
                    }
                }
            }
        }
        
        /**
         * Registering phoneEditText with ccp lets the picker validate and format the full number
         * from the typed digits plus the chosen country.
         */
        if (inputPhoneNumberParams != null) {
            val inputView = InputNumberDialogView(context).apply {
                setPadding(20.dpToPx(), 20.dpToPx(), 20.dpToPx(), 20.dpToPx())
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                ccp.registerCarrierNumberEditText(phoneEditText)
                phoneEditText.imeOptions = EditorInfo.IME_ACTION_DONE
            }
            
            // Unlike the text-field path, this closure hides the keyboard before dismissing. An
            // invalid number shakes the whole input view and leaves the dialog open.
            val actionPart: () -> Unit = {
                if (inputView.ccp.isValidFullNumber) {
                    ViewUtils.showKeyboardInDialog(context, false)
                    dismizz()
                    val num: String = inputView.ccp.fullNumberWithPlus
                    inputPhoneNumberParams.action(num)
                } else {
                    ViewUtils.shakeView(inputView, context)
                }
            }
            
            inputView.phoneEditText.setOnEditorActionListener { _, actionId, _ ->
                if ((actionId and EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                    actionPart()
                }
                false
            }
            
            mainView.addView(
                inputView
            )
            
            addHorizontalLine()
            
            mainView.addView(
                getTextView(
                    text = inputPhoneNumberParams.okButtonText,
                    bold = false,
                    dismissOnAction = false,
                    action = { actionPart() }
                )
            )
            
            // As with the text field, the phone field takes focus and opens the keyboard when the
            // dialog is created.
            if (buttons.isNotEmpty() || cancelButtonParams != null) {
                addHorizontalLine()
            }
            inputView.phoneEditText.apply {
                requestFocus()
                ViewUtils.showKeyboardInDialog(context)
            }
        }
        
        if (customViewParams != null) {
            customViewParams.customView.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            mainView.addView(customViewParams.customView)
        }
        
        /**
         * A separator follows each button except the last one, unless the cancel button comes
         * after. With two buttons and a cancel button, both get a line after them; with two
         * buttons and no cancel button, only the first does.
         */
        buttons.forEachIndexed { index, button ->
            button.apply {
                val textView = getTextView(
                    text = title,
                    destructive = destructive,
                    bold = textBold,
                    dismissOnAction = closeWithAction,
                    action = action
                )
                if (!visibleOnAppear) {
                    textView.visibility = View.GONE
                }
                // Stored so callers can reach the created view later, for example to show a button
                // that started as GONE.
                realButton = textView
                mainView.addView(textView)
                if (index < buttons.size - 1 || cancelButtonParams != null) {
                    addHorizontalLine()
                }
            }
        }
        
        /**
         * The cancel button is always added last and never drawn as destructive. Its
         * closeWithAction still decides whether tapping it closes the dialog.
         */
        cancelButtonParams?.let {
            val textView =
                getTextView(
                    it.title,
                    destructive = false,
                    bold = it.textBold,
                    dismissOnAction = it.closeWithAction,
                    action = it.action
                )
            mainView.addView(textView)
        }
        
        /**
         * The dialog width is 80% of the display width, for example 864 px on a 1080 px wide
         * screen, with 10dp margins top and bottom and centred placement.
         */
        val metrics = DisplayMetrics()
        window!!.windowManager.defaultDisplay.getMetrics(metrics)
        val width: Int = metrics.widthPixels
        val verticalMargin = 10.dpToPx()
        val params =
            mainView.layoutParams as FrameLayout.LayoutParams
        params.width = (width * 0.80).toInt()
        params.topMargin = verticalMargin
        params.bottomMargin = verticalMargin
        params.gravity = Gravity.CENTER
        mainView.layoutParams = params
        
        /**
         * Runs the cancel action for any dismissal that did not go through dismizz, such as a back
         * press or a tap outside. A tap on the cancel button with closeWithAction true runs its
         * action once, in getTextView, and then dismizz stops it from running again here.
         */
        setOnDismissListener {
            if (!selfDismissCalled) {
                cancelButtonParams?.action?.invoke()
            }
        }
    }
    
    // Dismisses without running the cancel button's action.
    private fun dismizz() {
        // The flag has to be set before dismiss so the listener sees it when it runs.
        selfDismissCalled = true
        dismiss()
    }
    
    // Appends a full-width separator 1dp tall to the end of mainView; it depends on mainView
    // already being assigned in onCreate.
    private fun addHorizontalLine() {
        mainView.addView(
            HorizontalLine(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1.dpToPx()
                )
            }
        )
    }
    
    // Builds a 45dp-tall, full-width DialogButton. Its click runs the caller's action first and
    // only then dismisses through dismizz, if dismissOnAction is set, so the action runs while the
    // dialog is still showing.
    private fun getTextView(
        text: String,
        destructive: Boolean = false,
        bold: Boolean = false,
        dismissOnAction: Boolean,
        action: () -> Unit
    ): TextView {
        val actionButton: () -> Unit = {
            action.invoke()
            if (dismissOnAction) {
                dismizz()
            }
        }
        return DialogButton(
            context = context,
            text = text,
            bold = bold,
            destructive = destructive,
            action = actionButton
        ).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                45.dpToPx()
            )
        }
    }
}
