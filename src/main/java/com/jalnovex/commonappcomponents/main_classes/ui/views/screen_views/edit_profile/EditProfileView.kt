/*
 * Builds the edit-profile screen as a FrameLayout with two layers. The bottom layer is a vertical
 * column with the avatar area above a list of options. The toolbar is added last, so it sits above
 * that column. The toolbar shows a single back arrow, and tapping it calls onBackClickListener,
 * which the owner sets. configureToolbar fills the toolbar through ToolbarViewProtocol.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.edit_profile

import android.content.Context
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView

import androidx.core.content.ContextCompat

import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.NoDividersListView
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarView
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.createToolbar
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.MainViewProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.ToolbarViewProtocol

class EditProfileView(context: Context) : FrameLayout(context),
    ToolbarViewProtocol, MainViewProtocol{
    /**
     * The toolbar is created during construction. Its items are filled in configureToolbar, not
     * here.
     */
    val toolbarView: ToolbarView = createToolbar(false, false)
    val mainHolder = LinearLayout(context).apply {
        // With weightSum 1, the weights of the children are fractions of the column's height.
        weightSum = 1f
        orientation = LinearLayout.VERTICAL
        layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
    }
    val topAreaContent = TopAreaContentHolder(context).apply {
        // A height of 0 with weight 0.55 gives the top area 55% of the column's height. For
        // example, a 1000px column gives it 550px, whatever its content asks for.
        layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, 0).apply {
            weight = 0.55f
        }
    }
    /**
     * The list carries no weight. It is placed below the top area and takes its size from its own
     * layout params.
     */
    val optionsListView: ListView = NoDividersListView(context).apply {
        layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
    }
    init {
        // Because the root is clickable, it consumes touches that children leave unhandled, so
        // they do not reach views stacked underneath it.
        isClickable = true
        isFocusable = true
        setBackgroundColor(ContextCompat.getColor(context, Colors.white1))
        mainHolder.apply {
            addView(topAreaContent)
            addView(optionsListView)
        }
        // The order of these two calls is the z-order: the toolbar is added after mainHolder, so
        // it draws over the top of the content.
        addView(mainHolder)
        addView(toolbarView)
    }
    /**
     * If this stays null, tapping the back arrow does nothing.
     */
    var onBackClickListener: (() ->
    Unit)? = null
    override fun configureToolbar(toolbar: ToolbarView) {
        toolbar.putItems(
            *arrayOf(
                ToolbarView.ToolbarItem(
                    ToolbarView.ImageParams(Images.arrow_violet_left),
                    null,
                    {
                        // The listener is read at tap time, not when the toolbar is configured, so
                        // it can be set or replaced after configureToolbar has run.
                        onBackClickListener?.invoke()
                    },
                    false,
                    true
                )
            )
        )
    }
}
