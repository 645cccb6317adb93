/*
 * Builds a vertical form in code. From top to bottom it holds a toolbar, a department row made
 * from CallForwardingOptionView, a one-line subject field, a details field that takes all free
 * height, and a centred Done button. The fields and the button are public properties, so their
 * text and clicks can be reached from outside. The only callback wired here is backClickListener,
 * which is read when the toolbar arrow is tapped, so a null value makes the tap do nothing. The
 * properties must stay declared before the init block, which adds them in screen order.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.support

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.addViews
import com.jalnovex.commonappcomponents.main_classes.constants.colorFromRes
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setClickable
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.call_forwarding.CallForwardingOptionView
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarView
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.ToolbarViewProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.createToolbar

class SupportTicketView(context: Context) : LinearLayout(context), ToolbarViewProtocol {
    var backClickListener: (() -> Unit)? = null
    val toolbar: ToolbarView = createToolbar(false, true)

    val departmentView: CallForwardingOptionView = createDepartmentView(context)
    val subjectEditText: EditText = createSubjectEditText(context)
    val detailsEditText: EditText = createDetailsEditText(context)
    val doneButton: Button = createDoneButton(context)

    init {
        setBackgroundColor(Colors.white1.colorFromRes(context))
        orientation = VERTICAL
        addViews(toolbar, departmentView, subjectEditText, detailsEditText, doneButton)
    }

    private fun createDepartmentView(context: Context): CallForwardingOptionView {
        return CallForwardingOptionView(context, true).apply {
            // GONE rather than INVISIBLE, so the hidden line takes no space. The row is then
            // labelled with the department string and placed 7 dp below the toolbar.
            line.visibility = View.GONE
            optionNameTextView.text = R.string.departament.stringFromRes()
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                topMargin = 7.dpToPx()
            }
        }
    }

    private fun createSubjectEditText(context: Context): AppCompatEditText {
        return AppCompatEditText(context).apply {
            hint = R.string.subject.stringFromRes()
            // Dropping the default EditText background leaves only the text or hint visible, with
            // no underline, on the white screen.
            background = null
            layoutParams =
                LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                    marginStart = 10.dpToPx()
                    marginEnd = 10.dpToPx()
                }
            // Limits the subject to one visible line. The details field sets no such limit.
            maxLines = 1
        }
    }

    private fun createDetailsEditText(context: Context): AppCompatEditText {
        return AppCompatEditText(context).apply {
            hint = R.string.details.stringFromRes()
            background = null
            // Puts text and hint in the top-start corner. Without this they would sit vertically
            // centred in the tall, weighted field.
            gravity = Gravity.TOP or Gravity.START
            layoutParams =
                LayoutParams(LayoutParams.MATCH_PARENT, 0).apply {
                    weight = 1f
                    marginStart = 10.dpToPx()
                    marginEnd = 10.dpToPx()
                    topMargin = 10.dpToPx()
                }
        }
    }

    private fun createDoneButton(context: Context): AppCompatButton {
        return AppCompatButton(context).apply {
            text = R.string.done.stringFromRes()
            setClickable()
            // Shows the label in the string's own casing instead of the button's default upper
            // case.
            isAllCaps = false
            setTextColor(Colors.main_with_dark_mode.colorFromRes(context))
            setTextSizeSp(18f)
            // Fixed 50 dp height, with the width only as wide as the label. Layout gravity centres
            // the button horizontally in the vertical parent.
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, 50.dpToPx()).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }
        }
    }

    /**
     * Puts a single back-arrow item on the toolbar, with its arguments passed by position. Its
     * listener reads backClickListener at tap time.
     */
    override fun configureToolbar(toolbar: ToolbarView) {
        toolbar.putItems(ToolbarView.ToolbarItem(
            ToolbarView.ImageParams(Images.arrow_violet_left),
            null,
            OnClickListener { backClickListener?.invoke() },
            false,
            true
        ))
    }
}
