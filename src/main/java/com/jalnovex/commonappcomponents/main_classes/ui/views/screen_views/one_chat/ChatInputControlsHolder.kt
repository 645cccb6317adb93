package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.one_chat

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView

import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.ChatInputField

/**
 * The input row: share button, message field, send button and the voice/video record button
 * (the send and record buttons share the end slot; the activity shows one of them).
 */
class ChatInputControlsHolder(context: Context) : LinearLayout(context) {
    val shareButtonHolder = createButtonHolder(context, Images.ic_share_file)
    val messageEditText = ChatInputField(context).apply {
        maxLines = 5
        layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT).apply { weight = 1f }
    }
    val sendMessageHolder = createButtonHolder(context, Images.ic_send_message).apply { visibility = GONE }
    val voiceRecordIcon: ImageView = AppCompatImageView(context).apply {
        setImageResource(Images.mic_icon)
        layoutParams = FrameLayout.LayoutParams(24.dpToPx(), 24.dpToPx(), Gravity.CENTER)
    }
    val voiceRecordButtonHolder = FrameLayout(context).apply {
        layoutParams = LayoutParams(44.dpToPx(), 44.dpToPx())
        addView(voiceRecordIcon)
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(shareButtonHolder)
        addView(messageEditText)
        addView(sendMessageHolder)
        addView(voiceRecordButtonHolder)
    }

    private fun createButtonHolder(context: Context, image: Int) = FrameLayout(context).apply {
        layoutParams = LayoutParams(44.dpToPx(), 44.dpToPx())
        addView(AppCompatImageView(context).apply {
            setImageResource(image)
            layoutParams = FrameLayout.LayoutParams(24.dpToPx(), 24.dpToPx(), Gravity.CENTER)
        })
    }
}
