/*
 * Lays out a form for adding a forwarding rule, stacked top to bottom: a toolbar with only a back
 * arrow, a number row, an options area and a Done button. The options area has zero height with
 * weight 1, so it absorbs all space left after the toolbar, the number row and the 50 dp button,
 * which keeps the button at the bottom and centred. Callers read the public views to wire up input
 * and the Done click; only the back click goes through a listener property.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.call_forwarding_add

import android.content.Context
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat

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
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.call_forwarding.CallForwardingOptionsView
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarView
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.createToolbar
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.ToolbarViewProtocol

class AddCallForwardingRuleView(
    context: Context,
) : LinearLayout(context),
    ToolbarViewProtocol {
    val toolbar: ToolbarView
    val phoneNumberView: CallForwardingOptionView
    val optionsView: CallForwardingOptionsView
    val doneButton: Button

    /**
     * The back lambda reads backClickListener when tapped, so it may be set at any time after
     * construction, and while it is null the tap is ignored.
     */
    override fun configureToolbar(toolbar: ToolbarView) {
        val backButton =
            ToolbarView.ToolbarItem(
                ToolbarView.ImageParams(Images.arrow_violet_left),
                null,
                { backClickListener?.invoke() },
                false,
                true,
            )

        toolbar.putItems(backButton)
    }

    var backClickListener: (() -> Unit)? = null

    init {
        toolbar = createToolbar(false)
        // The number row starts labelled with the chats_number string and shows the any_number
        // string until a caller replaces numberText.
        phoneNumberView = CallForwardingOptionView(context, true).apply {
            optionNameTextView.text = R.string.chats_number.stringFromRes()
            numberText = (R.string.any_number.stringFromRes())
        }
        optionsView = CallForwardingOptionsView(context, true).apply {
            layoutParams = LinearLayout.LayoutParams(-1, 0).apply {
                weight = 1f
            }
        }

        // The button is kept in a plain Button field; isAllCaps false keeps the Done label's own
        // case, and the colour resource is resolved through ContextCompat for this context.
        doneButton = AppCompatButton(context).apply {
            text = R.string.done.stringFromRes()
            setClickable()
            isAllCaps = false
            setTextColor(ContextCompat.getColor(context, Colors.main_with_dark_mode))
            setTextSizeSp(18f)
            layoutParams = LinearLayout.LayoutParams(-2, 50.dpToPx()).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }
        }

        orientation = VERTICAL
        setBackgroundColor(Colors.white1.colorFromRes(context))
        addViews(
            toolbar,
            phoneNumberView,
            optionsView,
            doneButton,
        )
    }
}
