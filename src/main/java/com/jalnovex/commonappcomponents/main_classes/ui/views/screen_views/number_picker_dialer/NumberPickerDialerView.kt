/*
 * Builds a number picker screen that stacks a search-less toolbar, a green stripe label, a short
 * list and a dialer keypad vertically. The list and dialer share the height left after the toolbar
 * and stripe in a 3:7 ratio. The keypad's call button is hidden and its close button relabelled,
 * so the keypad offers no call action. The back arrow forwards to the nullable backClickListener,
 * which is read at tap time.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.number_picker_dialer

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.NoDividersListView
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.dialer.DialerView
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarView
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarView.ImageParams
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarView.ToolbarItem
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.ToolbarViewProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.createToolbar
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.number_picker_contacts.BaseNumberPickerViewProtocol

class NumberPickerDialerView(context: Context): LinearLayout(context), ToolbarViewProtocol, BaseNumberPickerViewProtocol {

    /**
     * Overrides the protocol property with its own storage; null makes the back arrow a no-op.
     */
    override var backClickListener: (() -> Unit)? = null

    val toolbarView = createToolbar(
        hasSearch = false,
        hasBottomLine = false,
        handleInCall = false)

    /**
     * The initializer runs once and stores the view in the backing field; the custom setter never
     * writes it, so the getter always returns this label.
     */
    override var stripeTextView: TextView = createStripeTextView(context)
        set(value) {
            // The view is fixed; assignments are ignored
        }

    override var listView: ListView = createListView(context)
        set(value) {
            // The view is fixed; assignments are ignored
        }

    val dialer = createDialer(context)

    init {
        // Clickable and focusable, so touches on the background are consumed here rather than
        // reaching views behind.
        isClickable = true
        isFocusable = true
        setBackgroundColor(ContextCompat.getColor(context, Colors.white1))
        orientation = VERTICAL
        // Centers horizontally any child narrower than the layout.
        gravity = Gravity.CENTER_HORIZONTAL
        addView(toolbarView)
        addView(stripeTextView)
        addView(listView)
        addView(dialer)
    }

    private fun createStripeTextView(context: Context): AppCompatTextView {
        val stripeTextView = AppCompatTextView(context)
        stripeTextView.setBackgroundColor(ContextCompat.getColor(context, Colors.green1))
        stripeTextView.setTextColor(ContextCompat.getColor(context, Colors.white2))
        stripeTextView.gravity = Gravity.CENTER
        stripeTextView.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            25.dpToPx()
        )
        return stripeTextView
    }

    private fun createListView(context: Context): NoDividersListView {
        val listView = NoDividersListView(context)
        // Zero height with weight 0.3 against the dialer's 0.7 splits the leftover height 3:7; for
        // example, 500px left after the toolbar and 25dp stripe gives the list 150px and the
        // dialer 350px.
        listView.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            0
        ).apply {
            weight = 0.3f
        }
        return listView
    }

    private fun createDialer(context: Context): DialerView {
        val dialer = DialerView(context)
        // GONE, unlike INVISIBLE, frees the call button's space inside the dialer.
        dialer.callButton.visibility = GONE
        dialer.closeButton.text = "OK"
        dialer.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            0
        ).apply {
            weight = 0.7f
        }
        return dialer
    }

    override fun configureToolbar(toolbar: ToolbarView) {
        toolbar.putItems(
            *arrayOf(
                ToolbarItem(
                    imageParams = ImageParams(imageRes = Images.arrow_violet_left),
                    clickListener = {
                        backClickListener?.invoke()
                    },
                    isOnStart = true
                )
            )
        )
    }

}
