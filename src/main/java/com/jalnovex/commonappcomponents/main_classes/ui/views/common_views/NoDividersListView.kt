/*
 * ListView that draws no row dividers: divider cleared and divider height zeroed.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.common_views

import android.content.Context
import android.widget.ListView

class NoDividersListView(context: Context) : ListView(context) {

    init {
        divider = null
        dividerHeight = 0
    }
}
