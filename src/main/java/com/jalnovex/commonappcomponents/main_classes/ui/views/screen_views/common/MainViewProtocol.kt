/*
 * A marker interface, plus an extension that makes a marked view its activity's entire content.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common

import android.app.Activity
import android.view.View

interface MainViewProtocol{
}

fun <T>T.placeInActivity(activity: Activity) where T:View, T:MainViewProtocol{
    activity.setContentView(this)
}
