/*
 * Shows a popup for entering a task's name, description and deadline, and writes the accepted
 * values back into the controller's public fields before calling the callback. show() builds a new
 * InputTaskInfoView filled from those fields and wraps it in a PopupDialog with one OK button. The
 * OK handler reads the view's two edit texts and its shownDate calendar. In the view, picking a
 * date opens a time picker, and the chosen date and time are stored in shownDate and shown on the
 * button. The fields change only when all checks pass, so a caller should read them inside the
 * callback.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.dialogs

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.addViews
import com.jalnovex.commonappcomponents.main_classes.constants.colorFromRes
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setClickable
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.utils.ViewUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The three var fields are both the dialog's starting values and its results; a deadline of zero
 * or less, such as the default -1, means none, and the view then starts at the current time.
 */
class InputTaskInfoDialogController(
    private val activity: Activity,
    private val callback: (() -> Unit)?,
    var taskName: String = "",
    var taskDescription: String = "",
    var taskDeadline: Long = -1L
) {
    /**
     * Assigned anew on each show(), so reading it before the first show() throws.
     */
    private lateinit var view: InputTaskInfoView
    fun show() {
        view = InputTaskInfoView(taskName, taskDescription, taskDeadline, activity)

        // Declared before onOkClick so the lambda can capture it; it is assigned below, before any
        // click can happen.
        var popupDialog: PopupDialog? = null
        val buttonList = mutableListOf<PopupDialog.ButtonParams>()
        // A null shownDate gives a deadline of 0, which always fails the past-time check.
        val onOkClick = {
            val nameEntered = view.nameEditText.text.toString()
            val descriptionEntered = view.descriptionEditText.text.toString()
            val deadlineEntered = view.shownDate?.timeInMillis ?: 0L

            // Every invalid field is shaken, not only the first one
            var showDialog = true
            if (TextUtils.isEmpty(nameEntered)) {
                ViewUtils.shakeView(view.nameEditText, view.context)
                showDialog = false
            }
            if (TextUtils.isEmpty(descriptionEntered)) {
                ViewUtils.shakeView(view.descriptionEditText, view.context)
                showDialog = false
            }
            if (deadlineEntered < System.currentTimeMillis()) {
                // With no deadline given and no pick made, shownDate holds the construction time,
                // which is already past when OK is pressed, so the button shakes.
                ViewUtils.shakeView(view.datepickerButton, view.context)
                showDialog = false
            }

            if (showDialog) {
                // Reached only when every check passed; otherwise the popup stays open and the
                // fields keep their earlier values.
                taskName = nameEntered
                taskDescription = descriptionEntered
                taskDeadline = deadlineEntered
                popupDialog?.hide()
                callback?.invoke()
            }
        }

        buttonList.add(PopupDialog.ButtonParams(
            "OK",
            false,
            false,
            false,
            onOkClick
        ))

        val customViewParams = PopupDialog.CustomViewParams(
            view
        )
        popupDialog = PopupDialog(
            activity,
            null,
            customViewParams = customViewParams,
            buttons = buttonList.toTypedArray()
        )
        // The OK handler above only acts after this point, because popupDialog and the buttons are
        // set up first.
        popupDialog.show()
    }

    class InputTaskInfoView(
        taskName: String,
        taskDescription: String,
        taskDeadline: Long,
        context: Context
    ) : LinearLayout(context) {
        /**
         * Pixel value used for the side padding and the top margin of the label, and halved for
         * the left margins.
         */
        val margins = 10.dpToPx()
        val textSizeSp = 18f
        val nameEditText: EditText = AppCompatEditText(context).apply {
            hint = R.string.name.stringFromRes()
            setText(taskName)
            setTextSizeSp(this@InputTaskInfoView.textSizeSp)
            layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = 5.dpToPx()
            }
            background = null
        }
        val descriptionEditText: EditText = AppCompatEditText(context).apply {
            hint = R.string.description.stringFromRes()
            setText(taskDescription)
            setTextSizeSp(this@InputTaskInfoView.textSizeSp)
            layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            )
            background = null
        }
        val expiresTextView: TextView = AppCompatTextView(context).apply {
            text = R.string.expires.stringFromRes()
            setTextSizeSp(this@InputTaskInfoView.textSizeSp)
            setTextColor(Colors.black1.colorFromRes(context))
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = margins
                leftMargin = margins/2
            }
        }
        /**
         * Its starting text is replaced in init by setShownDate, so the button shows the formatted
         * shownDate.
         */
        val datepickerButton: Button = AppCompatButton(context).apply {
            text = "DatePicker"
            setTextSizeSp(this@InputTaskInfoView.textSizeSp)
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                leftMargin = margins/2
            }
            setClickable(borderless = false)
        }
        /**
         * Declared nullable, but setShownDate dereferences it with !!, so it must stay non-null.
         */
        var shownDate: Calendar? = Calendar.getInstance()


        init {
            orientation = VERTICAL
            setPadding(margins, 0, margins, 0)
            addViews(
                nameEditText,
                descriptionEditText,
                expiresTextView,
                datepickerButton
            )

            // Only a positive deadline replaces the current time.
            if (taskDeadline>0L) {
                shownDate?.timeInMillis = taskDeadline
            }
            // Must run after shownDate is set so the button shows the starting deadline.
            setShownDate()

            datepickerButton.setOnClickListener {
                // Both pickers open at the current date and time, not at shownDate, and minDate
                // keeps earlier days from being chosen.
                val calendar = Calendar.getInstance()
                val year = calendar.get(Calendar.YEAR)
                val month = calendar.get(Calendar.MONTH)
                val day = calendar.get(Calendar.DAY_OF_MONTH)
                val hour = calendar.get(Calendar.HOUR_OF_DAY)
                val min = calendar.get(Calendar.MINUTE)
                // Locals shared by the two listeners: the date listener fills them before it opens
                // the time picker, which reads them.
                var pickedYear = 0
                var pickedMonth = 0
                var pickedDay = 0
                val datePickerSetListener = DatePickerDialog.OnDateSetListener { view, year1, month1, day1 ->
                    pickedYear = year1
                    pickedMonth = month1
                    pickedDay = day1
                    // timePicker is assigned below before datePicker.show(), so it is set by the
                    // time this listener runs.
                    timePicker.show()
                }
                datePicker = DatePickerDialog(context, datePickerSetListener, year, month, day)
                datePicker.datePicker.minDate = System.currentTimeMillis()
                val timePickerSetListener =
                    TimePickerDialog.OnTimeSetListener { timePicker, hour, min ->
                        shownDate?.set(Calendar.YEAR, pickedYear)
                        shownDate?.set(Calendar.MONTH, pickedMonth)
                        shownDate?.set(Calendar.DAY_OF_MONTH, pickedDay)
                        shownDate?.set(Calendar.HOUR_OF_DAY, hour)
                        shownDate?.set(Calendar.MINUTE, min)
                        setShownDate()
                    }
                // The last argument false asks for a 12-hour clock, while setShownDate prints a
                // 24-hour HH value.
                timePicker = TimePickerDialog(context, timePickerSetListener, hour, min, false)
                datePicker.show()
            }
        }

        private fun setShownDate() {
            // The pattern is fixed; the Locale only affects how the digits are formatted.
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
            datepickerButton.text = formatter.format(Date(shownDate!!.timeInMillis))
        }
        /**
         * Both pickers are created again on each button click and are unset until the first click.
         */
        lateinit var datePicker : DatePickerDialog
        lateinit var timePicker : TimePickerDialog
    }
}
