/*
 * Builds, entirely in code, the transparent foreground of the in-call screen: a vertical column
 * holding the toolbar, a caller line, a status line and a frame that takes all remaining height.
 * Each child comes from a companion factory that fixes its layout params, and init wires those
 * views into one tree, where the order of the addView calls sets both vertical position and
 * drawing order. Inside the frame, a weighted column places the InCallButtonsHolder and the
 * end-call button, and a hidden scroll area using the same weight scale is stacked over it. The
 * toolbar's back and menu items are stored under fixed keys, so the backButton and menuButton
 * getters can fetch them later.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.in_call

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.addViews
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarView
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.createToolbar
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.ToolbarViewProtocol

class InCallInnerHolder(context: Context): LinearLayout(context), ToolbarViewProtocol {

    companion object {

        // Keys under which the toolbar items are stored in the toolbar's views map
        private const val BACK_BUTTON_KEY = "back"
        /**
         * Both keys must be the same in configureToolbar and in the backButton and menuButton
         * getters; if they differ, the getters throw.
         */
        private const val MENU_BUTTON_KEY = "menu"

        /**
         * The text is kept to a single line and cut with an ellipsis at the end, so a long caller
         * name never wraps; because the width is WRAP_CONTENT, truncation starts only when the
         * text is wider than the column minus the two 10 dp margins.
         */
        private fun createCallerTextView(context: Context): TextView {
            return AppCompatTextView(context).apply {
                setTextColor(ContextCompat.getColor(context, Colors.white2))
                setTextSizeSp(26f)
                gravity = Gravity.CENTER
                setSingleLine(true)
                ellipsize = TextUtils.TruncateAt.END

                layoutParams = LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
                ).apply {
                    leftMargin = 10.dpToPx()
                    rightMargin = leftMargin
                }
            }
        }

        private fun createCallStatusTextView(context: Context): TextView {
            return AppCompatTextView(context).apply {
                setTextSizeSp(14f)
                setTextColor(ContextCompat.getColor(context, Colors.white2))
                gravity = Gravity.CENTER

                layoutParams = LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
                ).apply {
                    leftMargin = 10.dpToPx()
                    rightMargin = leftMargin
                    // The top margin reuses the 10 dp horizontal value, which leaves a 10 dp gap
                    // between the caller line and this status line.
                    topMargin = leftMargin
                }
            }
        }

        /**
         * Zero height with weight 1 makes this frame take all the height left in the outer column
         * after the toolbar and the two text lines are measured.
         */
        private fun createButtonsFrameHolder(context: Context): FrameLayout {
            return FrameLayout(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    0
                ).apply {
                    weight = 1f
                }
            }
        }

        /**
         * This column fills the frame, and its four weighted children (0.04, 1, 0.1, 0.38) add up
         * to 1.52 with no weightSum set, so each child gets weight/1.52 of the frame height; for
         * example, the buttons row gets 1/1.52 ≈ 66 % and the end-call strip gets 0.38/1.52 = 25
         * %.
         */
        private fun createLinearLayoutButtonsHolder(context: Context): LinearLayout {
            return LinearLayout(context).apply {
                orientation = VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            }
        }

        /**
         * This spacer is the top gap, 0.04/1.52 ≈ 2.6 % of the frame height; its zero width has no
         * effect because a plain View with no background draws nothing.
         */
        private fun createVerticalSpacer1(context: Context): View {
            return View(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    0,
                    0
                ).apply {
                    weight = 0.04f
                }
            }
        }

        /**
         * The row's width is shared out by weight among a left spacer, the buttons and a right
         * spacer.
         */
        private fun createHorizontalButtonsHolder(context: Context): LinearLayout {
            return LinearLayout(context).apply {
                orientation = HORIZONTAL

                layoutParams = LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    0
                ).apply {
                    weight = 1f
                }
            }
        }

        /**
         * Spacers of weight 1 on each side of buttons of weight 3.5 give a total of 5.5, so each
         * spacer takes 1/5.5 ≈ 18 % of the row width and the buttons take 3.5/5.5 ≈ 64 %, centred.
         */
        private fun createHorizontalSpacer(context: Context): View {
            return View(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    0,
                    0
                ).apply {
                    weight = 1f
                }
            }
        }

        /**
         * This is the right-hand spacer; its weight must equal the left spacer's, or the buttons
         * move off centre.
         */
        private fun createHorizontalSpacer3(context: Context): View {
            return View(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    0,
                    0
                ).apply {
                    weight = 1f
                }
            }
        }

        /**
         * Zero width with weight 3.5 lets the row decide the buttons' width, while MATCH_PARENT
         * makes them as tall as the row.
         */
        private fun createButtons(context: Context): InCallButtonsHolder {
            return InCallButtonsHolder(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    0,
                    LayoutParams.MATCH_PARENT
                ).apply {
                    weight = 3.5f
                }
            }
        }

        /**
         * This gap between the buttons row and the end-call strip is 0.1/1.52 ≈ 6.6 % of the frame
         * height.
         */
        private fun createVerticalSpacer2(context: Context): View {
            return View(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    0,
                    0
                ).apply {
                    weight = 0.1f
                }
            }
        }

        /**
         * This bottom strip is 0.38/1.52 = 25 % of the frame height, and the end-call button hangs
         * from its top edge.
         */
        private fun createEndCallButtonHolder(context: Context): FrameLayout {
            return FrameLayout(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    0
                ).apply {
                    weight = 0.38f
                }
            }
        }

        /**
         * The button is a 70 dp square, centred horizontally at the top of its strip; it gets the
         * id InCallView.FINISH_CALL_ID, so code that holds only the view tree can find it by id.
         */
        private fun createEndCallButton(context: Context): AppCompatImageButton {
            return AppCompatImageButton(context).apply {
                setBackgroundResource(Images.btn_selector_tube_white_in_red2)

                val dimen = 70.dpToPx()

                layoutParams = FrameLayout.LayoutParams(
                    dimen,
                    dimen
                ).apply {
                    gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                }

                id = InCallView.FINISH_CALL_ID
            }
        }

        /**
         * weightSum 1.52 matches the total weight of the button column, so the scroll view's
         * weight of 0.33 becomes 0.33/1.52 ≈ 22 % of the frame height, measured from the top. This
         * holder is not clickable, so touches outside the scroll view still reach the buttons
         * beneath it.
         */
        private fun createScrollViewLinearHolder(context: Context): LinearLayout {
            return LinearLayout(context).apply {
                orientation = VERTICAL
                weightSum = 1.52f
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            }
        }

        /**
         * The scroll view starts GONE, so until it is shown it takes no space and the layered
         * frame shows only the buttons.
         */
        private fun createScrollView(context: Context): ScrollView {
            return ScrollView(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    0
                ).apply {
                    weight = 0.33f
                }
                visibility = View.GONE
            }
        }

        /**
         * These are FrameLayout params because ScrollView is a FrameLayout; the WRAP_CONTENT
         * height lets the content grow past the visible area and be scrolled.
         */
        private fun createScrollViewLinearLayout(context: Context): LinearLayout {
            return LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL

                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    leftMargin = 10.dpToPx()
                    rightMargin = leftMargin
                }
            }
        }
    }


    val toolbarView: ToolbarView = createToolbar(false, false, false)

    /**
     * The back item's lambda in configureToolbar reads this field at click time, so the listener
     * can be set or replaced at any moment; while it is null, a tap does nothing.
     */
    var backClickListener: (() -> Unit)? = null

    /**
     * The three-dots item reads this field in the same way, at click time.
     */
    var threeDotsClickListener: (() -> Unit)? = null

    val callerTextView: TextView = createCallerTextView(context)

    val callStatusTextView: TextView = createCallStatusTextView(context)

    val buttonsFrameHolder: FrameLayout = createButtonsFrameHolder(context)

    val linearLayoutButtonsHolder: LinearLayout = createLinearLayoutButtonsHolder(context)

    val verticalSpacer1: View = createVerticalSpacer1(context)

    val horizontalButtonsHolder: LinearLayout = createHorizontalButtonsHolder(context)

    val horizontalSpacer: View = createHorizontalSpacer(context)

    val horizontalSpacer3: View = createHorizontalSpacer3(context)

    val buttons: InCallButtonsHolder = createButtons(context)

    val verticalSpacer2: View = createVerticalSpacer2(context)

    val endCallButtonHolder: FrameLayout = createEndCallButtonHolder(context)

    val endCallButton: ImageButton = createEndCallButton(context)

    val scrollViewLinearHolder: LinearLayout = createScrollViewLinearHolder(context)

    val scrollView: ScrollView = createScrollView(context)

    val scrollViewLinearLayout: LinearLayout = createScrollViewLinearLayout(context)

    /**
     * The button is looked up on every read, and the !! throws a NullPointerException if the
     * toolbar holds no item under BACK_BUTTON_KEY, so read it only once that item exists.
     */
    val backButton: View
        get() = toolbarView.viewsMap[BACK_BUTTON_KEY]!!

    /**
     * Like backButton, this throws if no item is stored under MENU_BUTTON_KEY.
     */
    val menuButton: View
        get() = toolbarView.viewsMap[MENU_BUTTON_KEY]!!

    init {

        // Because the root is clickable, it consumes touches on its empty areas instead of letting
        // them fall through to views stacked beneath it in a parent frame.
        isClickable = true

        isFocusable = true

        // The background is transparent, so whatever is drawn behind this holder stays visible
        // around the controls.
        setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))

        orientation = VERTICAL

        gravity = Gravity.CENTER_HORIZONTAL

        // Children of this vertical column are stacked from top to bottom in the order they are
        // added.
        addView(toolbarView)
        addView(callerTextView)
        addView(callStatusTextView)

        // The button column goes into the frame first, so the scroll holder added later draws on
        // top of it.
        buttonsFrameHolder.addView(linearLayoutButtonsHolder)

        horizontalButtonsHolder.addViews(
            horizontalSpacer,
            buttons,
            horizontalSpacer3
        )

        endCallButtonHolder.addView(endCallButton)

        linearLayoutButtonsHolder.addViews(
            verticalSpacer1,
            horizontalButtonsHolder,
            verticalSpacer2,
            endCallButtonHolder
        )

        scrollView.addView(scrollViewLinearLayout)

        scrollViewLinearHolder.addView(scrollView)

        // The hidden scroll area is layered over the call buttons in the same frame
        buttonsFrameHolder.addView(scrollViewLinearHolder)

        // The frame is added last, so it sits below the two text lines and receives the leftover
        // height.
        addView(buttonsFrameHolder)
    }

    /**
     * Each item's lambda captures this holder rather than the listener's current value, so later
     * changes to backClickListener or threeDotsClickListener take effect without putting the items
     * in again; only the back item is placed at the start.
     */
    override fun configureToolbar(toolbar: ToolbarView) {
        toolbar.putItems(*arrayOf(
            ToolbarView.ToolbarItem(ToolbarView.ImageParams(Images.arrow_white_left),
                clickListener = { backClickListener?.invoke() },
                isOnStart = true,
                key = BACK_BUTTON_KEY
            ),
            ToolbarView.ToolbarItem(ToolbarView.ImageParams(Images.three_dots_white),
                clickListener = { threeDotsClickListener?.invoke() },
                key = MENU_BUTTON_KEY
            )
        ))
    }

}
