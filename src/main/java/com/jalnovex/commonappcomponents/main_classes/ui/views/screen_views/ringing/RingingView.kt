/*
 * Builds the incoming-call screen in code as a vertical stack with two parts. The top area holds
 * an image and two labels and takes about a third of the height. The lower area is a single
 * FrameLayout in which the swipe control row and the column of second-call buttons are layered.
 * Every child view is created by the property initializers, in declaration order, from the
 * constructor context alone. The init block then nests them, which works only because init runs
 * after every property is set.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.ringing

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.jalnovex.commonappcomponents.main_classes.constants.addViews
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.swipe_button.SwipeButton
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.MainViewProtocol

class RingingView(context: Context) : LinearLayout(context), MainViewProtocol {

    val topAreaHolder = createTopAreaHolder(context)
    val mainButtonsHolder = createMainButtonsHolder(context)
    val swipeButtonHolder = createSwipeButtonHolder(context)
    val swipeLeftSpacer = createSwipeLeftSpacer(context)
    val swipeButton = createSwipeButton(context)
    val swipeRightSpacer = createSwipeRightSpacer(context)
    val secondCallButtons = createSecondCallButtons(context)

    init {
        // Being clickable makes this view consume taps, so touches on its empty areas do not fall
        // through to views beneath it.
        isClickable = true
        isFocusable = true
        setBackgroundColor(ContextCompat.getColor(context, android.R.color.black))

        orientation = VERTICAL

        swipeButtonHolder.addViews(
            swipeLeftSpacer, swipeButton, swipeRightSpacer
        )
        // Both children get centered FrameLayout params, so they overlap; the second-call buttons
        // are added last and are drawn over the swipe row.
        mainButtonsHolder.addViews(swipeButtonHolder, secondCallButtons)
        addView(topAreaHolder)
        addView(mainButtonsHolder)
    }

    private fun createTopAreaHolder(context: Context): TopAreaHolder {
        return TopAreaHolder(context).apply {
            // Unqualified LayoutParams resolves to LinearLayout.LayoutParams, which is where the
            // weight field lives. Height 0 lets the weights share the parent's height; with no
            // weightSum the total of 0.997 is used, so a 997px-tall view gives 337px here and
            // 660px below.
            layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0).apply {
                weight = 0.337f
            }
        }
    }

    private fun createMainButtonsHolder(context: Context): FrameLayout {
        return FrameLayout(context).apply {
            layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0).apply {
                weight = 0.660f
            }
        }
    }

    private fun createSwipeButtonHolder(context: Context): LinearLayout {
        return LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
        }
    }

    private fun createSwipeLeftSpacer(context: Context): View {
        return View(context).apply {
            // Each spacer's 0.3 weighs against the button's 10, for a total of 10.6. In a
            // 1060px-wide row, each spacer gets 30px and the button 1000px.
            layoutParams = LinearLayout.LayoutParams(0, 0).apply {
                weight = 0.3f
            }
        }
    }

    private fun createSwipeButton(context: Context): SwipeButton {
        return SwipeButton(context).apply {
            // Width 0 hands the width to the weight. The fixed 200.dpToPx() height sets the row's
            // height, because the holder wraps its content.
            layoutParams = LinearLayout.LayoutParams(0, 200.dpToPx()).apply {
                weight = 10f
            }
        }
    }

    private fun createSwipeRightSpacer(context: Context): View {
        return View(context).apply {
            layoutParams = LinearLayout.LayoutParams(0, 0).apply {
                weight = 0.3f
            }
        }
    }

    private fun createSecondCallButtons(context: Context): SecondCallButtonsHolder {
        return SecondCallButtonsHolder(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
        }
    }
}
