/*
 * Builds the contacts-picker content as a vertical stack: a toolbar, a green stripe label, a
 * padded call-number row, and a list that fills the remaining height. Private factory methods
 * create the views during property initialization, and the init block adds them in that same
 * order. Toolbar buttons forward taps to two nullable callbacks that are read at tap time, so they
 * can be assigned after construction.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.number_picker_contacts

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.NoDividersListView
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarView
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarView.ImageParams
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarView.ToolbarItem
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.ToolbarViewProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.createToolbar

class NumberPickerContactsInnerView(context: Context): LinearLayout(context), ToolbarViewProtocol {

    /**
     * Invoked by the toolbar's start-side arrow item; null means the tap does nothing.
     */
    var backClickListener: (() -> Unit)? = null

    /**
     * Invoked by the toolbar's search item; unlike the back callback, it is not exposed through
     * BaseNumberPickerViewProtocol.
     */
    var searchClickListener: (() -> Unit)? = null

    val toolbarView = createToolbar(
    hasSearch = true,
    hasBottomLine = true,
    handleInCall = false)

    /**
     * Kotlin runs property initializers in declaration order before the init block, so all four
     * views exist when init adds them.
     */
    val greenLineTextView = createGreenLineTextView(context)

    val callNumberTextView = createCallNumberTextView(context)

    val listView = createListView(context)

    init {
        orientation = VERTICAL
        addView(toolbarView)
        addView(greenLineTextView)
        addView(callNumberTextView)
        addView(listView)
    }

    private fun createGreenLineTextView(context: Context): AppCompatTextView {
        val greenLineTextView = AppCompatTextView(context)
        greenLineTextView.setBackgroundColor(ContextCompat.getColor(context, Colors.green1))
        greenLineTextView.setTextColor(ContextCompat.getColor(context, Colors.white2))
        greenLineTextView.gravity = Gravity.CENTER
        greenLineTextView.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            25.dpToPx()
        )
        return greenLineTextView
    }

    private fun createCallNumberTextView(context: Context): AppCompatTextView {
        val callNumberTextView = AppCompatTextView(context)
        // Text sits at the start edge, vertically centered in the 50dp row, and the padding below
        // insets it 15dp on both sides.
        callNumberTextView.gravity = Gravity.CENTER_VERTICAL or  Gravity.START
        callNumberTextView.setTextColor(ContextCompat.getColor(context, Colors.black1))
        val horizontalPadding = 15.dpToPx()
        callNumberTextView.setPadding(horizontalPadding, 0, horizontalPadding, 0)
        callNumberTextView.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            50.dpToPx()
        )
        return callNumberTextView
    }

    private fun createListView(context: Context): NoDividersListView {
        val listView = NoDividersListView(context)
        // Zero height with weight 1 makes the list take whatever height is left after the toolbar,
        // the 25dp stripe and the 50dp row; for example, a 600dp tall view with a toolbar
        // measuring 56dp leaves 469dp for the list.
        listView.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            0
        ).apply {
            weight = 1f
        }
        return listView
    }

    override fun configureToolbar(toolbar: ToolbarView) {
        // Adds a back arrow pinned to the start and a search icon; each lambda forwards the tap to
        // its callback.
        toolbar.putItems(
            *arrayOf(
                ToolbarItem(
                    imageParams = ImageParams(imageRes = Images.arrow_violet_left),
                    clickListener = {
                        backClickListener?.invoke()
                    },
                    isOnStart = true
                ),
                ToolbarItem(
                    imageParams = ImageParams(imageRes = Images.search2),
                    clickListener = {
                        searchClickListener?.invoke()
                    }
                ),
            )
        )
    }

}
