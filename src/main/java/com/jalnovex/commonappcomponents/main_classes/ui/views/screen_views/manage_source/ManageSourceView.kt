/*
 * Wraps a `ManageSourceInnerHolder` in a full-size container with the `white1` background and the
 * fixed id 12. Its companion also holds the toolbar item keys that the inner holder uses.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.manage_source

import android.content.Context
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.MainViewProtocol

class ManageSourceView(context: Context) : FrameLayout(context), MainViewProtocol {
    companion object {
        /**
         * `TITLE_KEY` and `EDIT_KEY` are used by `ManageSourceInnerHolder.configureToolbar` to tag
         * its title and edit items.
         */
        const val ID=12
        const val TITLE_KEY = "title"
        const val EDIT_KEY = "edit"
    }
    val innerHolder: ManageSourceInnerHolder
    init {
        id = ID
        setBackgroundColor(ContextCompat.getColor(context, Colors.white1))
        innerHolder = ManageSourceInnerHolder(context).apply {
            // Fills this container in both directions.
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT)
        }
        addView(innerHolder)
    }
}
