/*
 * Lays out a horizontal row of recording controls: a red dot, a timer text, an arrow icon, a
 * cancel button and a spacer on the left, and a fixed-width clickable send area on the right. The
 * private factory functions build each child view as a property initializer, and the init block
 * then nests them in order. The views are public vals, and no text or click listener is attached
 * here.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.one_chat

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setClickable
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.CircleView

class VoiceRecordingControlsHolder(context: Context) : LinearLayout(context) {
    val innerHolder1: LinearLayout = createInnerHolder(context)
    val recordingDotView: CircleView = createRecordingDotView(context)
    val timerView: TextView = createTimerView(context)
    val cancelRecArrowIcon: ImageView = createCancelRecArrowIcon(context)
    val cancelButton: Button = createCancelButton(context)
    val rightSpacer: View = createRightSpacer(context)
    val sendRecordingHolder: FrameLayout = createSendRecordingHolder(context)
    val sendRecordingIcon: ImageView = createSendRecordingIcon(context)

    /**
     * This runs after all the property initializers above because it is declared below them;
     * moving it higher would add views that are still null. The order of the addView calls is the
     * left-to-right order on screen.
     */
    init {
        orientation = HORIZONTAL
        innerHolder1.addView(recordingDotView)
        innerHolder1.addView(timerView)
        innerHolder1.addView(cancelRecArrowIcon)
        innerHolder1.addView(cancelButton)
        innerHolder1.addView(rightSpacer)

        sendRecordingHolder.addView(sendRecordingIcon)
        addView(innerHolder1)
        addView(sendRecordingHolder)
    }

    private fun createInnerHolder(context: Context): LinearLayout =
        LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            orientation = HORIZONTAL
            setBackgroundColor(ContextCompat.getColor(context, Colors.white1))
            // Width 0 with weight 1 makes this row take all the width left after the 55dp send
            // holder, so the send area keeps its size on any screen width.
            layoutParams =
                LayoutParams(0, LayoutParams.MATCH_PARENT)
                    .apply {
                        weight = 1f
                    }
        }

    private fun createRecordingDotView(context: Context) =
        CircleView(context, android.R.color.holo_red_dark)
            .apply {
                // Fixed 4dp by 4dp box for the dot.
                layoutParams = LinearLayout.LayoutParams(4.dpToPx(), 4.dpToPx())
            }

    private fun createTimerView(context: Context) =
        AppCompatTextView(context).apply {
            setTextColor(ContextCompat.getColor(context, Colors.gray1))
            // Inside the row, leftover width is split by weight between this timer (1) and the
            // right spacer (0.4). With 140px spare, the timer gets 100px and the spacer 40px, so
            // the arrow and cancel button sit right of centre rather than at the far edge.
            layoutParams =
                LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT).apply {
                    marginStart = 5.dpToPx()
                    weight = 1f
                }
        }

    private fun createCancelRecArrowIcon(context: Context) =
        AppCompatImageView(context).apply {
            setImageResource(Images.back_violet)
            // Height is fixed at 20dp, and the width follows the drawable.
            layoutParams =
                LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    20.dpToPx(),
                )
        }

    private fun createCancelButton(context: Context) =
        AppCompatButton(context).apply {
            setClickable()
            text = context.getString(R.string.cancel)
            setTextColor(ContextCompat.getColor(context, Colors.main_with_dark_mode))
            // Keeps the cancel label in its given case instead of the button default of upper
            // case.
            isAllCaps = false
            setTextSizeSp(18f)
            layoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        }

    private fun createRightSpacer(context: Context) =
        View(context).apply {
            // Height is 0 because the spacer only reserves horizontal space through its 0.4
            // weight, and it draws nothing.
            layoutParams = LinearLayout.LayoutParams(0, 0).apply { weight = 0.4f }
        }

    private fun createSendRecordingHolder(context: Context) =
        FrameLayout(context).apply {
            // Made clickable and focusable so the whole 55dp area, not just the icon, can take
            // clicks and focus.
            isClickable = true
            isFocusable = true
            setBackgroundColor(ContextCompat.getColor(context, Colors.white1))
            layoutParams =
                LinearLayout.LayoutParams(55.dpToPx(), LayoutParams.MATCH_PARENT)
        }

    private fun createSendRecordingIcon(context: Context) =
        AppCompatImageView(context).apply {
            setImageResource(Images.ic_send_message)
            // A 27dp icon centred in the 55dp-wide holder leaves 14dp on each side horizontally.
            val dpToPx = 27.dpToPx()
            layoutParams =
                FrameLayout.LayoutParams(dpToPx, dpToPx).apply {
                    gravity = Gravity.CENTER
                }
        }
}
