/*
 * Builds a fixed-height list row in code: a 40dp avatar on the left, a bold name stacked above a
 * smaller number in the middle, and an icon button on the right. The children are public so that
 * outside code can set text, images and click handling on them; the shown code sets no text. Each
 * child is built by its own factory as the fields initialize, and the init block then adds them
 * from left to right.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.cells

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.AbsListView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.addViews
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.AvatarHolderView
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.CellRightButton

class SearchByNumberCell(context: Context) : LinearLayout(context) {
    /**
     * Kotlin runs these initializers in the order written and before the init block below, because
     * that block comes after them. If the block were moved above them, it would add null views.
     * The factories read only the context argument, so their order among themselves does not
     * matter.
     */
    val avatarHolder: AvatarHolderView = createAvatarHolder(context)
    val textsHolder: LinearLayout = createTextsHolder(context)
    val nameTextView: TextView = createNameTextView(context)
    val numberTextView: TextView = createNumberTextView(context)
    val rightButton: CellRightButton = createRightButton(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        // AbsListView.LayoutParams is the type a ListView parent expects. With the 40dp avatar
        // centered vertically, the 50dp row leaves 5dp above and below it.
        this.layoutParams = AbsListView.LayoutParams(MATCH_PARENT, 50.dpToPx())

        addView(avatarHolder)

        textsHolder.addViews(nameTextView, numberTextView)

        addView(textsHolder)

        addView(rightButton)
    }

    //########## Create Views ###########
    private fun createAvatarHolder(context: Context): AvatarHolderView {
        return AvatarHolderView(context).apply {
            this.layoutParams = LayoutParams(40.dpToPx(), 40.dpToPx()).apply {
                marginStart = 7.dpToPx()
            }
        }
    }

    private fun createTextsHolder(context: Context): LinearLayout {
        return LinearLayout(context).apply {
            orientation = VERTICAL

            gravity = Gravity.START

            // Zero width with weight 1 gives the texts all the width left after the avatar, its
            // margin and the button with its margins, which pushes the button to the end edge.
            this.layoutParams = LayoutParams(0, WRAP_CONTENT).apply {
                weight = 1f
                marginStart = 7.dpToPx()
            }
        }
    }

    private fun createNameTextView(context: Context): TextView {
        return AppCompatTextView(context).apply {
            setTextColor(ContextCompat.getColor(context, Colors.black1))

            setTypeface(null, Typeface.BOLD)

            setTextSizeSp(14f)

            this.layoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        }
    }

    private fun createNumberTextView(context: Context): TextView {
        return AppCompatTextView(context).apply {
            setTextColor(ContextCompat.getColor(context, Colors.grayWhite))

            setTextSizeSp(11f)

            this.layoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        }
    }

    private fun createRightButton(context: Context): CellRightButton {
        return CellRightButton(context).apply {
            iconImageView.setImageResource(Images.icon_calls_active)

            this.layoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                marginEnd = 7.dpToPx()

                marginStart = 5.dpToPx()
            }
        }
    }
}
