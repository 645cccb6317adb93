/*
 * Lays out four text buttons for a second incoming call in a vertical column, top to bottom in the
 * order init adds them. Each button gets a fixed id from the companion object, so one click
 * handler can tell them apart by view id. Only the decline button uses the red text color; the
 * other three share white2.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.ringing

import android.content.Context
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.setClickable
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes

class SecondCallButtonsHolder(context: Context) : LinearLayout(context) {

    val endHeldAndAccept = createEndHeldAndAccept(context)
    val holdAndAccept = createHoldAndAccept(context)
    val decline = createDecline(context)
    val endAndAccept = createEndAndAccept(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL

        // No layout params are set on the buttons, so addView gives them the vertical LinearLayout
        // defaults: full width and wrapped height.
        addView(endHeldAndAccept)
        addView(holdAndAccept)
        addView(decline)
        addView(endAndAccept)
    }

    private fun createEndHeldAndAccept(context: Context): Button {
        return AppCompatButton(context).apply {
            // A listener identifies a button by comparing its view id against these constants. The
            // four values, 10 to 13, are distinct, so each id maps to exactly one button.
            id = END_HELD_AND_ACCEPT
            setClickable()
            setTextColor(ContextCompat.getColor(context, Colors.white2))
            text = R.string.end_held_and_accept.stringFromRes()
        }
    }

    private fun createHoldAndAccept(context: Context): Button {
        return AppCompatButton(context).apply {
            id = HOLD_END_ACCEPT
            setClickable()
            setTextColor(ContextCompat.getColor(context, Colors.white2))
            text = R.string.hold_and_accept.stringFromRes()
        }
    }

    private fun createDecline(context: Context): Button {
        return AppCompatButton(context).apply {
            id = DECLINE
            setClickable()
            setTextColor(ContextCompat.getColor(context, Colors.red1))
            text = R.string.decline.stringFromRes()
        }
    }

    private fun createEndAndAccept(context: Context): AppCompatButton {
        return AppCompatButton(context).apply {
            id = END_AND_ACCEPT
            setClickable()
            setTextColor(ContextCompat.getColor(context, Colors.white2))
            text = R.string.end_and_accept.stringFromRes()
        }
    }

    /**
     * The constants are public so that code outside this view can match a clicked view's id
     * against them.
     */
    companion object {
        const val END_HELD_AND_ACCEPT = 10

        const val HOLD_END_ACCEPT = 11

        const val DECLINE = 12

        const val END_AND_ACCEPT = 13
    }
}
