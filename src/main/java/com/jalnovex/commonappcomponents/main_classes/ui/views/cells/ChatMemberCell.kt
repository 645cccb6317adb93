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
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.AvatarHolderView
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.CellRightButton

/**
 * A chat member or invitee row: avatar, name and a button at the end (remove or add).
 */
class ChatMemberCell(context: Context) : LinearLayout(context) {
    val avatarHolder = AvatarHolderView(context).apply {
        layoutParams = LayoutParams(40.dpToPx(), 40.dpToPx()).apply { marginStart = 7.dpToPx() }
    }
    val nameTextView: TextView = AppCompatTextView(context).apply {
        setTextColor(ContextCompat.getColor(context, Colors.black1))
        setTypeface(null, Typeface.BOLD)
        setTextSizeSp(14f)
        layoutParams = LayoutParams(0, WRAP_CONTENT).apply {
            weight = 1f
            marginStart = 7.dpToPx()
        }
    }
    val rightButton = CellRightButton(context).apply {
        iconImageView.setImageResource(Images.ic_remove)
        layoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
            marginEnd = 7.dpToPx()
            marginStart = 5.dpToPx()
        }
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        layoutParams = AbsListView.LayoutParams(MATCH_PARENT, 50.dpToPx())
        addView(avatarHolder)
        addView(nameTextView)
        addView(rightButton)
    }
}
