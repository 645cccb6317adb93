/*
 * Lays out a voice message row with a 50dp play button area on the left and, beside it, a column
 * holding a PlayerVisualizerView above a duration label. Every part is a public field built with
 * fixed sizes and colors, and init only nests them. Callers swap the play icon, drive the
 * visualizer and set the duration text themselves.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.content_container_views

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.addViews
import com.jalnovex.commonappcomponents.main_classes.constants.allowForceDarkMode
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setClickable as setClickableView
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.PlayerVisualizerView

class VoiceMessageView(context: Context) : LinearLayout(context) {

    val playButtonHolder = FrameLayout(context).apply {
        // the extension from constants, not View.setClickable
        setClickableView(false)
        layoutParams = LayoutParams(50.dpToPx(), 50.dpToPx())
    }

    val playIcon: ImageView = AppCompatImageView(context).apply {
        setImageResource(Images.play_icon)
        allowForceDarkMode(false)
        layoutParams = FrameLayout.LayoutParams(
            45.dpToPx(),
            45.dpToPx()
        ).apply {
            // The 45dp icon is centered in the 50dp holder, leaving 2.5dp around it.
            gravity = Gravity.CENTER
        }
    }

    val vizualizerHolder = LinearLayout(context).apply {
        orientation = VERTICAL
        gravity = Gravity.START
        layoutParams = LayoutParams(-2, -2)
    }

    /**
     * The visualizer takes gray1 and main_with_dark_mode as its two colors. Its fixed 180dp by
     * 30dp size, together with the 50dp button, sets most of the row's width.
     */
    val playerVizualizerView = PlayerVisualizerView(context, Colors.gray1, Colors.main_with_dark_mode).apply {
        layoutParams = LayoutParams(180.dpToPx(), 30.dpToPx())
    }

    val durationTextView: TextView = AppCompatTextView(context).apply {
        setTextColor(ContextCompat.getColor(context, Colors.gray1))
        setTextSizeSp(14f)
    }

    init {
        orientation = HORIZONTAL

        // Children are nested before the two holders join this row, which runs left to right: the
        // button, then the visualizer column.
        playButtonHolder.addView(playIcon)
        vizualizerHolder.addViews(
            playerVizualizerView,
            durationTextView
        )

        addViews(
            playButtonHolder,
            vizualizerHolder
        )

        layoutParams = LayoutParams(-2, -2)
    }


}
