/*
 * Builds a vertical screen with a toolbar above a list of forwarding rules; the toolbar gets a
 * back arrow, a stretched title and a plus button. The owner supplies backClickListener and
 * addClickListener and fills rulesListView with an adapter, since the view itself holds no rule
 * data.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.call_forwarding

import android.content.Context
import android.widget.LinearLayout
import android.widget.ListView

import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.addViews
import com.jalnovex.commonappcomponents.main_classes.constants.colorFromRes
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarView
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.createToolbar
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.ToolbarViewProtocol

class CallForwardingView(
    context: Context,
) : LinearLayout(context),
    ToolbarViewProtocol {
    val toolbar: ToolbarView
    val rulesListView: ListView

    /**
     * Each button's lambda reads its listener only when tapped, so listeners assigned after
     * construction take effect, and a null listener makes the tap do nothing.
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

        val headerTextItem =
            ToolbarView.ToolbarItem(
                null,
                ToolbarView.TextParams(
                    R.string.call_forwarding.stringFromRes()
                ),
                stretch = true,
            )

        val addButton =
            ToolbarView.ToolbarItem(
                ToolbarView.ImageParams(Images.ic_plus),
                clickListener = { addClickListener?.invoke() },
            )
        toolbar.putItems(backButton, headerTextItem, addButton)
    }

    var backClickListener: (() -> Unit)? = null
    var addClickListener: (() -> Unit)? = null

    init {
        toolbar = createToolbar(false)
        // Removing the divider and setting its height to 0 lets rows sit without separators; the
        // list matches the parent's width and wraps its content height.
        rulesListView = ListView(context).apply {
            setDivider(null)
            dividerHeight = 0
            layoutParams = LinearLayout.LayoutParams(-1, -2)
        }
        setBackgroundColor(Colors.white1.colorFromRes(context))
        // Being clickable and focusable makes touches on empty parts of the screen stop here
        // instead of passing to views behind it.
        isClickable = true
        isFocusable = true
        orientation = VERTICAL

        addViews(
            toolbar,
            rulesListView,
        )
    }
}
