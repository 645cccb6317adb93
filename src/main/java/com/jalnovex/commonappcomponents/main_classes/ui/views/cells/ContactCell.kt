package com.jalnovex.commonappcomponents.main_classes.ui.views.cells

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.AbsListView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.AvatarHolderView
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.CellRightButton

/**
 * Contacts list row, left to right: the first-letter header, avatar, name and a call button.
 */
class ContactCell(context: Context) : LinearLayout(context) {
    val firstLetterTextView: TextView = createFirstLetterTextView(context)
    val avatarHolder: AvatarHolderView = createAvatarHolder(context)
    val nameTextView: TextView = createNameTextView(context)
    val rightButton: CellRightButton = createRightButton(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        layoutParams = AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 55.dpToPx())

        addView(firstLetterTextView)
        addView(avatarHolder)
        addView(nameTextView)
        addView(rightButton)
    }

    private fun createFirstLetterTextView(context: Context): TextView {
        return AppCompatTextView(context).apply {
            setTextColor(ContextCompat.getColor(context, Colors.grayWhite))
            setTextSizeSp(16f)
            gravity = Gravity.CENTER
            layoutParams = LayoutParams(30.dpToPx(), WRAP_CONTENT)
        }
    }

    private fun createAvatarHolder(context: Context): AvatarHolderView {
        return AvatarHolderView(context).apply {
            layoutParams = LayoutParams(40.dpToPx(), 40.dpToPx())
        }
    }

    private fun createNameTextView(context: Context): TextView {
        return AppCompatTextView(context).apply {
            setTextColor(ContextCompat.getColor(context, Colors.black1))
            setTextSizeSp(14f)
            maxLines = 1
            layoutParams = LayoutParams(0, WRAP_CONTENT).apply {
                weight = 1f
                marginStart = 7.dpToPx()
            }
        }
    }

    private fun createRightButton(context: Context): CellRightButton {
        return CellRightButton(context).apply {
            iconImageView.setImageResource(Images.icon_calls_active)
            layoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { marginEnd = 15.dpToPx() }
        }
    }
}
