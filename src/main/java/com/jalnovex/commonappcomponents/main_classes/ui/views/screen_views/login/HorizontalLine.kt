package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.login

import android.content.Context
import android.view.View

import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.colorFromRes

/**
 * A thin divider line. Its callers give it the layout params (full width, 1dp tall); the line
 * itself is the pale gray the main screen's divider uses.
 */
class HorizontalLine(context: Context) : View(context) {
    init {
        setBackgroundColor(Colors.gray1.colorFromRes(context))
        alpha = 0.4f
    }
}
