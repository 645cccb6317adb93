/*
 * Builds an invite screen in code as a FrameLayout that holds a vertical column and a floating
 * dial-pad button drawn on top of it. The column stacks a toolbar, a search field, a list that
 * takes all remaining height, a divider and an invite button. configureToolbar adds a back item
 * and a title item under TITLE_KEY, and titleTextView reads that same entry back out of the
 * toolbar's viewsMap. Back clicks are routed to the backClickListener lambda, which the owner of
 * the view assigns.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.invite_to_chat

import android.content.Context
import android.os.Build
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SearchView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.addViews
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setClickable
import com.jalnovex.commonappcomponents.main_classes.constants.setMargin
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.NoDividersListView
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarView
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.createToolbar
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.MainViewProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.ToolbarViewProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.login.HorizontalLine

class InviteToChatView(context: Context) :
    FrameLayout(context), MainViewProtocol, ToolbarViewProtocol {
    /**
     * Has no backing field: the getter looks up the toolbar entry stored under TITLE_KEY on each
     * access, so it works only after configureToolbar has added that item, because otherwise the
     * non-null cast fails. The setter discards the value it is given.
     */
    var titleTextView: TextView
        get() = toolbarView.viewsMap[TITLE_KEY] as TextView
        set(value) {}
    val toolbarView = createToolbar(false, true)
    val mainHolder = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        gravity = Gravity.CENTER_HORIZONTAL
    }
    /**
     * Keeping the search view un-iconified shows the query field at all times instead of
     * collapsing it to a search icon.
     */
    val searchView = SearchView(context).apply {
        queryHint = context.resources.getString(R.string.input_name_or_number)
        isIconifiedByDefault = false
        setBackgroundColor(ContextCompat.getColor(context, Colors.white1))
        layoutParams =
            LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                40.dpToPx()
            ).apply {
                setMargin(8.dpToPx())
            }
    }
    /**
     * A height of 0 with weight 1 gives the list all the vertical space the toolbar, search field,
     * divider and button leave free.
     */
    val listView: ListView = NoDividersListView(context).apply {
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            0
        ).apply {
            weight = 1f
        }
    }
    val line = HorizontalLine(context).apply {
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            1.dpToPx()
        )
    }
    val inviteButton: Button = AppCompatButton(context).apply {
        text = context.resources.getString(R.string.invite_to_chat)
        setClickable()
        isAllCaps = false
        setTextColor(ContextCompat.getColor(context, Colors.main_with_dark_mode))
        setTextSizeSp(18f)
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            50.dpToPx()
        ).apply {
            gravity = Gravity.CENTER_HORIZONTAL
        }
    }
    /**
     * Invoked by the toolbar's back arrow; while it is null, a back click does nothing.
     */
    var backClickListener: (() -> Unit)? = null
    val floatingActionButton =
        FloatingActionButton(context).apply {
            setImageResource(Images.dialpad_icon_fab)
            backgroundTintList =
                ContextCompat.getColorStateList(context, Colors.main_with_dark_mode)
            // SDK_INT greater than KITKAT means the icon is tinted only on API 20 and above; older
            // devices show the drawable's own colors.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                imageTintList = ContextCompat.getColorStateList(context, Colors.whiteBlack1)
            }
            layoutParams =
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.BOTTOM or Gravity.END
                    // The divider (1dp) and the invite button (50dp) fill the bottom 51dp of the
                    // column, so a 55dp margin keeps the button's bottom edge 4dp above the
                    // divider.
                    bottomMargin = 55.dpToPx()
                    marginEnd = 10.dpToPx()
                }
            // Zero elevation removes the FAB's shadow.
            compatElevation = 0f
        }

    init {
        setBackgroundColor(ContextCompat.getColor(context, Colors.white1))
        // The argument order sets the vertical order of the column, so the invite button stays at
        // the bottom below the divider.
        mainHolder.addViews(toolbarView, searchView, listView, line, inviteButton)
        addView(mainHolder)
        // The FAB is added after the column, so the FrameLayout draws it over the list.
        addView(floatingActionButton)
    }

    override fun configureToolbar(toolbar: ToolbarView) {
        // The first item puts the back arrow at the start and forwards clicks to
        // backClickListener. The second item is registered under TITLE_KEY so that titleTextView
        // can find it later.
        toolbar.putItems(
            ToolbarView.ToolbarItem(
                imageParams = ToolbarView.ImageParams(Images.arrow_violet_left),
                clickListener = { backClickListener?.invoke() },
                isOnStart = true
            ),
            ToolbarView.ToolbarItem(
                null,
                ToolbarView.TextParams(context.getString(R.string.invite_to_chat)),
                null,
                true,
                key = TITLE_KEY
            )

        )
    }

    companion object {
        /**
         * The same key is used both to register the title item and to look it up, so changing it
         * here keeps the two in step.
         */
        const val TITLE_KEY = "title"
    }
}
