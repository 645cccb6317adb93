/*
 * Lays out a vertical column with a toolbar on top and a list filling the rest of the height. The
 * toolbar items send their clicks to the nullable `backClickListener` and `editClickListener`,
 * which are read only at click time, so they can be assigned after construction. The title and
 * edit items carry keys defined in `ManageSourceView`'s companion.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.manage_source

import android.content.Context
import android.widget.LinearLayout
import android.widget.ListView
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.NoDividersListView
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarView
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.ToolbarViewProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.createToolbar

class ManageSourceInnerHolder(context: Context) : LinearLayout(context),
    ToolbarViewProtocol {

    val toolbarView: ToolbarView
    val listView: ListView

    /**
     * Both listeners are called through `?.invoke()`, so a tap does nothing while they are null.
     */
    var backClickListener: (() -> Unit)? = null
    var editClickListener: (() -> Unit)? = null

    init {
        orientation = LinearLayout.VERTICAL
        toolbarView = createToolbar(false, hasBottomLine = false)
        // A height of 0 with a weight of 1 makes the list take all the height under the toolbar.
        listView = NoDividersListView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0
            ).apply {
                weight = 1f
            }
        }
        addView(toolbarView)
        addView(listView)
    }

    /**
     * Puts three toolbar items in place: a back arrow at the start, a stretched title that starts
     * as an empty string, and an edit icon.
     */
    override fun configureToolbar(toolbar: ToolbarView) {
        toolbar.putItems(
            ToolbarView.ToolbarItem(
                ToolbarView.ImageParams(Images.arrow_violet_left),
                clickListener = {
                    backClickListener?.invoke()
                },
                isOnStart = true
            ),
            ToolbarView.ToolbarItem(
                text = ToolbarView.TextParams(""),
                stretch = true,
                key = ManageSourceView.TITLE_KEY
            ),
            ToolbarView.ToolbarItem(
                ToolbarView.ImageParams(Images.ic_edit),
                clickListener = {
                    editClickListener?.invoke()
                },
                key = ManageSourceView.EDIT_KEY
            )
        )
    }

}
