/*
 * Sets up a vertical screen on top of BasePagesView, with a white background and a toolbar that
 * holds a back arrow, a support title and a plus button. Taps on the arrow and the plus are
 * forwarded to backClickListener and addClickListener. Both are read at click time, so they may be
 * assigned after the toolbar is configured. While either is null, its tap does nothing.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.support

import android.content.Context
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.colorFromRes
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarView
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.BasePagesView
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.ToolbarViewProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.createToolbar

class SupportView(context: Context) : BasePagesView(context), ToolbarViewProtocol {
    var backClickListener: (() -> Unit)? = null
    var addClickListener: (() -> Unit)? = null

    var toolbar: ToolbarView = createToolbar(false, true)

    init {
        setBackgroundColor(Colors.white1.colorFromRes(context))
        // Being clickable and focusable lets this view take touches itself, so taps on empty areas
        // are consumed here and not passed to views behind it.
        isClickable = true
        isFocusable = true
        orientation = VERTICAL
    }

    /**
     * Adds three items in this order: the back arrow, the support title text with stretch set, and
     * a plus image whose tap goes to addClickListener.
     */
    override fun configureToolbar(toolbar: ToolbarView) {
        toolbar.putItems(
            ToolbarView.ToolbarItem(
                ToolbarView.ImageParams(Images.arrow_violet_left),
                null,
                OnClickListener { backClickListener?.invoke() },
                false,
                true
            ),
            ToolbarView.ToolbarItem(
                null,
                ToolbarView.TextParams(R.string.support.stringFromRes()),
                stretch = true
            ),
            ToolbarView.ToolbarItem(
                imageParams = ToolbarView.ImageParams(Images.ic_plus),
                clickListener = OnClickListener { addClickListener?.invoke() }
            )
        )
    }
}
