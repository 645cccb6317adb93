/*
 * Builds a call recordings screen: a toolbar with back, title, search and trash items sits above a
 * selection bar and a list that fills the rest of the height. Toolbar clicks are forwarded to
 * three nullable listener properties, which are read only when an item is tapped. The trash item
 * is registered under TRASH_BUTTON_KEY, and trashButton fetches it back from the toolbar's
 * viewsMap by that same key, so the two uses must stay equal.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.call_recordings

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView

import androidx.core.content.ContextCompat

import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.DeleteSelectAllView
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.NoDividersListView
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarView
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.createToolbar
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.ToolbarViewProtocol

class CallRecordingsView(context: Context):
    LinearLayout(context),
    ToolbarViewProtocol
{
    companion object {
        const val TRASH_BUTTON_KEY = "trash"
    }

    override fun configureToolbar(toolbar: ToolbarView) {
        toolbar.putItems(
            ToolbarView.ToolbarItem(
                ToolbarView.ImageParams(Images.arrow_violet_left),
                null,
                { backClickListener?.invoke() },
                isOnStart = true,
            ),
            ToolbarView.ToolbarItem(
                null,
                ToolbarView.TextParams(R.string.record_calls.stringFromRes()),
                stretch = true,
            ),
            ToolbarView.ToolbarItem(
                ToolbarView.ImageParams(Images.search2),
                clickListener = { searchClickListener?.invoke() },
            ),
            ToolbarView.ToolbarItem(
                ToolbarView.ImageParams(Images.trash_icon),
                clickListener = { trashClickListener?.invoke() },
                key = TRASH_BUTTON_KEY,
            ),
        )
    }

    // Reading trashButton throws a NullPointerException when toolbarView.viewsMap has no entry for
    // TRASH_BUTTON_KEY.
    val toolbarView = createToolbar(
        true,
        true,
    )

    val controlsHolder: DeleteSelectAllView
    val listview: ListView

    // The button is looked up in the toolbar; assigning a value has no effect.
    var trashButton: View
        get() = toolbarView.viewsMap[TRASH_BUTTON_KEY]!!
        set(value) {}

    var backClickListener: (() -> Unit)? = null
    var searchClickListener: (() -> Unit)? = null
    var trashClickListener: (() -> Unit)? = null


    init {
        // controlsHolder gets zero height and no weight, so it takes no space until a caller gives
        // it new layout params; the list's weight of 1 gives it all the height left below the
        // toolbar.
        controlsHolder = DeleteSelectAllView(context).apply {
            layoutParams = LinearLayout.LayoutParams(-1, 0)
        }
        listview = NoDividersListView(context).apply {
            layoutParams = LinearLayout.LayoutParams(-1, 0).apply {
                weight = 1f
            }
        }

        // Being clickable and focusable makes touches on the screen's empty areas stop here; the
        // gravity centres children horizontally when they are narrower than the layout.
        isClickable = true
        isFocusable = true
        setBackgroundColor(ContextCompat.getColor(context, Colors.white1))
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        addView(toolbarView)
        addView(controlsHolder)
        addView(listview)
    }
}
