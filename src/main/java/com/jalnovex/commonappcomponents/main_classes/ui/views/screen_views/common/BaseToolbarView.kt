/*
 * Creates a full-width, content-height toolbar for any ViewGroup that also implements
 * ToolbarViewProtocol. It picks layout params matching the parent's type and then lets the host
 * add its items through configureToolbar before returning.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common

import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarView

fun <T>T.createToolbar(hasSearch: Boolean, hasBottomLine: Boolean= true, handleInCall: Boolean = true): ToolbarView where T : ViewGroup, T : ToolbarViewProtocol {
    val toolbarHeight = 60.dpToPx()
    val params: ViewGroup.LayoutParams
     // The params class must match the parent layout: a FrameLayout also pins the toolbar to the
     // top, and any other ViewGroup type throws.
     if(this is FrameLayout){
         params = FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {gravity = Gravity.TOP}
     }else if(this is LinearLayout){
        params = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
    }else{
        throw Exception("not supported")
    }

    val toolbarView = ToolbarView(context, hasSearch, hasBottomLine, handleInCall)
    toolbarView.layoutParams = params
    // The items are added before returning, so the caller receives a fully populated toolbar.
    configureToolbar(toolbarView)
    return toolbarView
}
