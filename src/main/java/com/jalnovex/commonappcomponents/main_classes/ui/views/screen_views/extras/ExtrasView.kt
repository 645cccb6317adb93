/*
 * Builds a full-screen vertical layout with a toolbar on top and an options list filling the rest,
 * and supplies the toolbar's items through the ToolbarViewProtocol hook. The back item only
 * forwards to onBackClickListener, so the owner decides what going back does. No adapter is set
 * here, so the owner fills optionsListView.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.extras

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.addViews
import com.jalnovex.commonappcomponents.main_classes.constants.colorFromRes
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.NoDividersListView
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarView
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.ToolbarViewProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.createToolbar

class ExtrasView(context: Context): LinearLayout(context), ToolbarViewProtocol {
    /**
     * Property initializers run in declaration order before the init block, so both child views
     * already exist when init adds them.
     */
    val toolbarView: ToolbarView = createToolbar(false, true)
    val optionsListView: ListView = createOptionsListView(context)
    var onBackClickListener: (() -> Unit)? = null

    init {
        orientation = VERTICAL
        setBackgroundColor(Colors.white1.colorFromRes(context))
        // Being clickable and focusable, this view takes touches itself, so they do not fall
        // through to views underneath it.
        isClickable = true
        isFocusable = true
        addViews(toolbarView, optionsListView)
    }

    private fun createOptionsListView(context: Context): NoDividersListView {
        val view = NoDividersListView(context)
        // Zero height with weight 1 makes the list take all the height left below the toolbar.
        val params = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
        params.weight = 1f
        view.layoutParams = params
        return view
    }

    override fun configureToolbar(toolbar: ToolbarView) {
        toolbar.putItems(*arrayOf(
            ToolbarView.ToolbarItem(
                imageParams = ToolbarView.ImageParams(Images.arrow_violet_left),
                text = null,
                clickListener = { onBackClickListener?.invoke() },
                isOnStart = true,
                stretch = true
            ),
            ToolbarView.ToolbarItem(
                imageParams = null,
                text = ToolbarView.TextParams(R.string.extras.stringFromRes()),
                stretch = true
            )
        ))
    }
}
