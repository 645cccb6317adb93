/*
 * Empty RelativeLayout for holding a chat video, at least 100dp in each direction.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.content_container_views

import android.content.Context
import android.widget.FrameLayout
import android.widget.RelativeLayout

import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx

class VideoHolderView(context: Context) : RelativeLayout(context) {
    init {
        minimumWidth = 100.dpToPx()
        minimumHeight = 100.dpToPx()

        // Width is fixed at 150dp, and height wraps whatever is added, down to the 100dp minimum.
        layoutParams = FrameLayout.LayoutParams(150.dpToPx(), -2)
    }
}
