/*
 * Builds the main screen in code as one vertical stack: a weighted area that holds a fragment
 * container with a floating action button over it, then a thin divider, then a three-item bottom
 * navigation bar. All child views are created first in `init` and attached only at the end, so the
 * order of the `addView` calls fixes both the vertical layout and which view draws on top. The
 * view ids and menu item ids live in the companion object.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.main

import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.Menu
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.colorFromRes
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.MainViewProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.login.HorizontalLine

class MainView(context: Context) : FrameLayout(context), MainViewProtocol {

    /**
     * `MAIN_ID` and `INNER_HOLDER_ID` are set as view ids below. `CHATS_ID`, `CALLS_ID` and
     * `PROFILE_ID` are passed to `menu.add`, so a selected `MenuItem`'s `itemId` equals one of
     * them.
     */
    companion object {
        const val MAIN_ID = 101111
        const val INNER_HOLDER_ID = 113322
        const val CHATS_ID = 1
        const val CALLS_ID = 2
        const val PROFILE_ID = 3
    }

    val mainHolder: LinearLayout
    val mainInnerHolder: FrameLayout
    val innerFragmentHolder: FrameLayout
    val horizontalLine: HorizontalLine
    val bottomNavigation: BottomNavigationView
    val floatingActionButton: FloatingActionButton

    init {
        // Outer vertical stack that fills this `FrameLayout`; its id is the literal 101, not one
        // of the companion constants.
        mainHolder = LinearLayout(context).apply {
            id = 101
            orientation = LinearLayout.VERTICAL
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
        }

        // A height of 0 with a weight of 1 makes this area take all the height left over after the
        // 1 dp divider and the wrap-content navigation bar.
        mainInnerHolder = FrameLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0
            ).apply {
                weight = 1f
            }
        }

        // Gets `INNER_HOLDER_ID` so it can be found by id as the container for screen content; it
        // fills `mainInnerHolder` completely.
        innerFragmentHolder = FrameLayout(context).apply {
            id = INNER_HOLDER_ID
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        }

        // Takes `FrameLayout` params, but it is added to a `LinearLayout`, which converts them to
        // its own params on `addView` and keeps the width and the 1 dp height.
        horizontalLine = HorizontalLine(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                1.dpToPx()
            )
            setBackgroundColor(ContextCompat.getColor(context, Colors.gray1))
            alpha = 0.4f
        }

        // The three items are all added with order 0, so they show in insertion order: chats,
        // calls, other.
        bottomNavigation = BottomNavigationView(context).apply {
            setBackgroundColor(Colors.white1.colorFromRes(context))
            menu.add(Menu.NONE, CHATS_ID, 0, R.string.chats).setIcon(Images.icon_chat_disabled)
            menu.add(Menu.NONE, CALLS_ID, 0, R.string.calls).setIcon(Images.icon_calls_disabled)
            menu.add(Menu.NONE, PROFILE_ID, 0, R.string.other).setIcon(Images.icon_other_disabled)
            // The tint lists are applied only when a selector resource id is set, because 0 is
            // never a valid resource id; otherwise the view's default item tinting stays.
            if (Colors.bottom_navogation_color_selector != 0) {
                itemIconTintList =
                    context.resources.getColorStateList(Colors.bottom_navogation_color_selector)
                itemTextColor =
                    context.resources.getColorStateList(Colors.bottom_navogation_color_selector)
            }
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }

        // Sits in the bottom-end corner of the content area, inset 15 dp from the bottom and end
        // edges.
        floatingActionButton = FloatingActionButton(context).apply {
            setImageResource(Images.dialpad_icon_fab)
            backgroundTintList = ContextCompat.getColorStateList(context, Colors.main_with_dark_mode)
            // Image tinting is applied only on API 21 and higher.
            if (Build.VERSION.SDK_INT > 20)
                imageTintList = ContextCompat.getColorStateList(context, Colors.whiteBlack1)
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                this.gravity = Gravity.END or Gravity.BOTTOM
                this.bottomMargin = 15.dpToPx()
                this.marginEnd = 15.dpToPx()
            }
        }


        id = MAIN_ID

        // The button is added after the fragment holder so it draws above it. Divider and
        // navigation follow the weighted area so they stay pinned at the bottom.
        mainInnerHolder.addView(innerFragmentHolder)
        mainInnerHolder.addView(floatingActionButton)
        mainHolder.addView(mainInnerHolder)
        mainHolder.addView(horizontalLine)
        mainHolder.addView(bottomNavigation)
        addView(mainHolder)
    }

}
