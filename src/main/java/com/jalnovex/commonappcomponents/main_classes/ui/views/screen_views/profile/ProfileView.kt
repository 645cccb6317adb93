/*
 * Assembles a full screen from a vertical column and a toolbar laid over it in the same frame. The
 * column holds a top content block, the payments strip and a list. Its fixed parts are the strip's
 * 60 dp height plus its 10 dp top margin, and the remaining height is split by weight between the
 * top block and the list. The toolbar's items come from configureToolbar, and its edit icon
 * forwards taps to editButtonClickListener.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.profile

import android.content.Context
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView

import androidx.core.content.ContextCompat

import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Constants
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.NoDividersListView
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarView
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.MainViewProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.ToolbarViewProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.createToolbar

class ProfileView (context: Context) : FrameLayout(context), ToolbarViewProtocol, MainViewProtocol {

    val toolbarView: ToolbarView = createToolbar(false, false)

    val mainHolder = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
    }

    /**
     * Weights 0.55 and 0.6 share the leftover height in the ratio 0.55:0.6. With 1150 px left
     * over, the top block gets 550 px and the list 600 px.
     */
    val topItemsHolder = TopBarContentHolder(context).apply {
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            0
        ).apply { weight = 0.55f }
    }

    val paymentsInfoHolder = PaymentsInfoHolder(context).apply {
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            60.dpToPx()
        ).apply {
            topMargin = 10.dpToPx()
        }
    }

    val listView: ListView = NoDividersListView(context).apply {
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
           0
        ).apply {
            weight = 0.6f
        }
    }

    init {
        // A clickable, focusable root consumes touches, so they don't pass through to views lying
        // underneath this screen.
        isClickable = true
        isFocusable = true
        setBackgroundColor(ContextCompat.getColor(context, Colors.white1))

        mainHolder.addView(topItemsHolder)
        mainHolder.addView(paymentsInfoHolder)
        mainHolder.addView(listView)

        // The toolbar is added after the column so it is drawn on top of it.
        addView(mainHolder)
        addView(toolbarView)
    }

    override fun configureToolbar(toolbar: ToolbarView) {

        // Adds two items. The first is a start-side text with no click handler, showing the
        // version string prefixed with "v" in 16 sp grayWhite. The second is an edit icon whose
        // click calls editButtonClickListener.
        toolbar.putItems(
            ToolbarView.ToolbarItem(
                imageParams = null,
                text = ToolbarView.TextParams(
                    String.format("v%s", Constants.versionString),
                    16f,
                    Colors.grayWhite,
                    false
                ),
                clickListener = null,
                isOnStart = true
            ),
            ToolbarView.ToolbarItem(
                imageParams = ToolbarView.ImageParams(
                    imageRes = Images.ic_edit
                ),
                text = null,
                clickListener = {
                    editButtonClickListener?.invoke()
                }
            )
        )

    }

    /**
     * The click lambda reads this property at tap time, so assigning it after configureToolbar
     * still takes effect. While it is null, tapping the edit icon does nothing.
     */
    var editButtonClickListener: (() -> Unit)? = null

}
