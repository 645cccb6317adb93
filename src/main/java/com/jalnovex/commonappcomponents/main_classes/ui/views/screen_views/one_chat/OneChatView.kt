/*
 * Builds the one-chat screen in code as a FrameLayout with five children. The order of the addView
 * calls in init sets the drawing order, so the inner column is at the back and the lock icon is on
 * top. Hidden parts are either GONE or pushed outside the frame by negative margins, and other
 * code shows or moves them through the public fields. The constructor reads the Images and Colors
 * slots, so those must be filled before this view is built.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.one_chat

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.google.android.material.floatingactionbutton.FloatingActionButton

import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.MainViewProtocol

/**
 * The one-chat screen: the inner column (toolbar, list, input), and above it the scroll-down
 * button, the video message preview holder, the voice recording controls (kept below the bottom
 * edge until a recording starts) and the recording lock icon (kept beyond the right edge).
 */
class OneChatView(context: Context) : FrameLayout(context), MainViewProtocol {
    companion object {
        /**
         * Applied as the frame's view id in init.
         */
        const val ID = 14
    }

    /** The scroll-down button's bottom margin while no reply or forward panel shows. */
    val scrollDownBottom = 70.dpToPx()

    val innerHolder = OneChatInnerHolder(context).apply {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    val scrollDownButton = FloatingActionButton(context).apply {
        size = FloatingActionButton.SIZE_MINI
        setImageResource(Images.down_arrow)
        backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, Colors.white1))
        visibility = View.GONE
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.BOTTOM or Gravity.END
            bottomMargin = scrollDownBottom
            marginEnd = 10.dpToPx()
        }
    }

    /**
     * Starts GONE with no child of its own.
     */
    val captureViewHolder = FrameLayout(context).apply {
        visibility = View.GONE
        layoutParams = LayoutParams(240.dpToPx(), 240.dpToPx()).apply { gravity = Gravity.CENTER }
    }

    val recordingControlsHolder = VoiceRecordingControlsHolder(context).apply {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 60.dpToPx()).apply {
            gravity = Gravity.BOTTOM
            // The bottom margin equals the height, so the holder sits just below the frame's
            // bottom edge and stays out of sight until its margin changes.
            bottomMargin = -60.dpToPx()
        }
    }

    val lockIcon: ImageView = AppCompatImageView(context).apply {
        setImageResource(Images.lock_icon)
        layoutParams = LayoutParams(30.dpToPx(), 30.dpToPx()).apply {
            gravity = Gravity.BOTTOM or Gravity.END
            bottomMargin = 120.dpToPx()
            // A -35dp right margin on a 30dp icon puts it 5dp past the right edge, wholly out of
            // view, 120dp above the bottom.
            rightMargin = -35.dpToPx()
        }
    }

    init {
        id = ID
        setBackgroundColor(ContextCompat.getColor(context, Colors.white1))
        addView(innerHolder)
        addView(scrollDownButton)
        addView(captureViewHolder)
        addView(recordingControlsHolder)
        addView(lockIcon)
    }
}
