/*
 * Lets a host layout add its own items to a toolbar built by createToolbar.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common

import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarView

interface ToolbarViewProtocol {
    fun configureToolbar(toolbar: ToolbarView)
}
