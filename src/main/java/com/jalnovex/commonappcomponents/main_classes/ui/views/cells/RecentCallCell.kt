/*
 * Builds a list row for a call entry. From start to end, it holds a checkbox from CheckboxHelper,
 * an avatar, a text column with the name above a call-type row of a small icon and label, the call
 * time, and a right-side button preset with Images.icon_calls_active. Child views are created by
 * companion factories in field order. Init then sets the row's own list layout params, 55.dpToPx()
 * high, and assembles the tree. Every child is a public field, so code that binds a row fills
 * text, images and check state directly.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.cells

import android.content.Context
import android.view.Gravity
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.addViews
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.ui.tools.CheckboxHelper
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.AvatarHolderView
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.CellRightButton

class RecentCallCell(context: Context) : LinearLayout(context)
{

    val checkboxHelper = CheckboxHelper(context)
    val avatarHolder: AvatarHolderView = createAvatarHolder(context)
    val textsHolder: LinearLayout = createTextsHolder(context)
    val nameTextView: TextView = createNameTextView(context)
    val callTypeHolder: LinearLayout = createCallTypeHolder(context)
    val callTypeIconImageView: ImageView = createCallTypeIconImageView(context)
    val callTypeTextView: TextView = createCallTypeTextView(context)
    val callTimeTextView: TextView = createCallTimeTextView(context)
    val rightButton: CellRightButton = createRightButton(context)

    init
    {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        // AbsListView.LayoutParams are the params AbsListView hosts use for their item views;
        // these fix the row at full width and 55.dpToPx() high.
        layoutParams = AbsListView.LayoutParams(
            LayoutParams.MATCH_PARENT,
            55.dpToPx()
        )

        checkboxHelper.setCheckboxMargin(7.dpToPx())

        // The checkbox comes from the helper rather than a factory, and it is added first so it
        // sits at the row's start.
        addView(checkboxHelper.checkbox)
        addView(avatarHolder)

        // Nesting order matters: icon before label in the horizontal call-type row, and that row
        // placed under the name in the vertical texts holder.
        callTypeHolder.addViews(
            callTypeIconImageView,
            callTypeTextView
        )

        textsHolder.addViews(
            nameTextView,
            callTypeHolder
        )

        // Texts go after the avatar and before the time and button; because the texts holder has
        // weight 1, it takes the spare width and the time and button stay at the end.
        addView(textsHolder)
        addView(callTimeTextView)
        addView(rightButton)
    }

    companion object
    {

        private fun createAvatarHolder(context: Context): AvatarHolderView
        {
            // The avatar is a 40.dpToPx() square with an 8.dpToPx() start margin after the
            // checkbox.
            val avatarViewSize = 40.dpToPx()
            return AvatarHolderView(context).also {
                val layoutParams = avatarViewSize.let { LayoutParams(it, it) }
                layoutParams.marginStart = 8.dpToPx()
                it.layoutParams = layoutParams
            }
        }

        private fun createTextsHolder(context: Context): LinearLayout
        {
            return LinearLayout(context).also {
                it.orientation = VERTICAL
                it.gravity = Gravity.START
                // Zero width with weight 1 lets this column absorb all width not taken by the
                // checkbox, avatar, time and button.
                val layoutParams = LayoutParams(
                    0,
                    LayoutParams.WRAP_CONTENT
                ).also { it.weight = 1f; it.marginStart = 7.dpToPx() }
                it.layoutParams = layoutParams
            }
        }

        private fun createNameTextView(context: Context): AppCompatTextView
        {
            return AppCompatTextView(context).also {
                it.setTextColor(ContextCompat.getColor(context, Colors.black1))
                it.setTextSizeSp(14f)
                it.layoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
                )
            }
        }

        private fun createCallTypeHolder(context: Context): LinearLayout
        {
            return LinearLayout(context).also {
                it.orientation = HORIZONTAL
                it.gravity = Gravity.CENTER_VERTICAL
                it.layoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
                )
            }
        }

        private fun createCallTypeIconImageView(context: Context): AppCompatImageView
        {
            return AppCompatImageView(context).also {
                // A 6.dpToPx() square, sized to sit beside the 11sp call-type label in the
                // horizontal call-type row.
                val imageSize = 6.dpToPx()
                val layoutParams = LayoutParams(imageSize, imageSize)
                it.layoutParams = layoutParams
            }
        }

        private fun createCallTypeTextView(context: Context): AppCompatTextView
        {
            return AppCompatTextView(context).also {
                // The call-type label and the call time share Colors.grayWhite at 11sp, set
                // against the 14sp name in Colors.black1.
                it.setTextColor(ContextCompat.getColor(context, Colors.grayWhite))
                it.setTextSizeSp(11f)
                it.layoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
                ).also { it.leftMargin = 4.dpToPx() }
            }
        }

        private fun createCallTimeTextView(context: Context): AppCompatTextView
        {
            return AppCompatTextView(context).also {
                it.setTextColor(ContextCompat.getColor(context, Colors.grayWhite))
                it.setTextSizeSp(11f)
                it.layoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
                ).also { it.marginStart = 5.dpToPx() }
            }
        }

        private fun createRightButton(context: Context): CellRightButton
        {
            // Only the icon is set here; the 15.dpToPx() end margin keeps the button off the row
            // edge, and the 5.dpToPx() start margin keeps it off the call time.
            return CellRightButton(context).also {
                it.iconImageView.setImageResource(Images.icon_calls_active)
                it.layoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
                ).also { it.marginEnd = 15.dpToPx(); it.marginStart = 5.dpToPx() }
            }
        }

    }

}
