/*
 * Gives the calls and chats screens one vertical layout: a toolbar, a delete/select-all strip, a
 * tab strip and a pager, stacked in that order. Subclasses only supply the toolbar contents
 * through configureToolbar, which createToolbar calls during this class's init. That happens
 * before any subclass property initializer runs, so configureToolbar must not depend on subclass
 * state.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.addViews
import com.jalnovex.commonappcomponents.main_classes.constants.colorFromRes
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.DeleteSelectAllView
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarView

/**
 * The only constructor takes just a Context, so this view is built in code rather than inflated
 * from XML, and the matching lint check is suppressed.
 */
@SuppressLint("ViewConstructor")
 abstract class BasePagesView(context: Context): LinearLayout(context),ToolbarViewProtocol {
    val toolbarView: ToolbarView
    var onSearchClickListener: (()->Unit)? = null
    val deleteSelectAllView: DeleteSelectAllView
    val tabLayout: TabLayout
    val viewPager: ViewPager

    init {
        // This triggers the subclass's configureToolbar before the subclass itself is initialized.
        toolbarView = createToolbar(true)
        deleteSelectAllView = createDeleteSelectAllView(context)
        tabLayout = createTabLayout(context)
        viewPager = createViewPager(context)

        isClickable = true
        isFocusable = true
        setBackgroundColor(ContextCompat.getColor(context, Colors.white1))
        id = generateViewId()
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        // The order passed here is the top-to-bottom order on screen.
        addViews(toolbarView, deleteSelectAllView, tabLayout, viewPager)
    }

    private fun createDeleteSelectAllView(context: Context): DeleteSelectAllView {
        val view = DeleteSelectAllView(context)
        // Zero height with no weight keeps the strip collapsed until its layout params are
        // changed.
        val params = LayoutParams(MATCH_PARENT, 0)
        view.layoutParams = params
        return view
    }

    private fun createTabLayout(context: Context): TabLayout{
        val tab = TabLayout(context)
        tab.setBackgroundColor(Colors.white1.colorFromRes(context))
        tab.layoutParams = LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        return tab
    }

    private fun createViewPager(context: Context): ViewPager{
        val pager = ViewPager(context)
        // Fragment-based pager adapters place pages by their container's id, so the pager needs a
        // unique one.
        pager.id = generateViewId()
        val params = LayoutParams(MATCH_PARENT, 0)
        // Zero height with weight 1 lets the pager take all the vertical space the views above
        // leave over.
        params.weight = 1.0f
        pager.layoutParams = params
        return pager
    }
}
