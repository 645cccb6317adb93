/*
 * Builds a strip with a thin line above and below and four equal-width balance tiles in a row
 * between them. The middle frame has zero height and weight 1, so it takes whatever height the two
 * 1 dp lines leave. In ProfileView the strip is 60 dp tall, which leaves about 58 dp for the
 * tiles. Each tile gets its icon here, while its text value stays empty for the owner to set
 * through the public tile fields.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.profile

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.login.HorizontalLine

class PaymentsInfoHolder (context: Context) : LinearLayout(context) {

    val topLine = HorizontalLine(context).apply {
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            1.dpToPx()
        )
    }

    /**
     * Height 0 with weight 1 lets this frame absorb all the vertical space that topLine and
     * bottomLine don't use.
     */
    val horizontalHolderFrame = FrameLayout(context).apply {
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            0
        ).apply {
            foregroundGravity = Gravity.CENTER
            weight = 1f
        }
    }

    val horizontalHolder = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        // Frame params: CENTER gravity centres the wrap-content row vertically in the frame, and
        // the 3 dp top margin nudges it slightly down.
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER
            topMargin = 3.dpToPx()
        }
    }

    val bottomLine = HorizontalLine(context).apply {
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            1.dpToPx()
        )
    }

    /**
     * Width 0 with weight 1, shared by all four tiles, splits the row width evenly: a 400 px row
     * gives each tile 100 px.
     */
    val creditLimitInfo = AddonBalanceView(context).apply {
        iconView.setImageResource(Images.ic_money_black)
        layoutParams = LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.MATCH_PARENT
        ).apply {
            weight = 1f
        }
    }

    val freeMinutesInfo = AddonBalanceView(context).apply {
        iconView.setImageResource(Images.icon_calls_active_black)
        layoutParams = LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.MATCH_PARENT
        ).apply {
            weight = 1f
        }
    }

    val smsInfo = AddonBalanceView(context).apply {
        iconView.setImageResource(Images.ic_sms_black)
        layoutParams = LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.MATCH_PARENT
        ).apply {
            weight = 1f
        }
    }

    val dataInfo = AddonBalanceView(context).apply {
        tvValue.setTextSizeSp(16f)
        iconView.setImageResource(Images.ic_data_black)
        layoutParams = LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.MATCH_PARENT
        ).apply {
            weight = 1f
        }
    }


    /**
     * The tiles are added start to end as creditLimitInfo, freeMinutesInfo, smsInfo and dataInfo.
     * The lines are added around the frame so they sit directly above and below it.
     */
    init {
        orientation = VERTICAL

        horizontalHolder.addView(creditLimitInfo)
        horizontalHolder.addView(freeMinutesInfo)
        horizontalHolder.addView(smsInfo)
        horizontalHolder.addView(dataInfo)

        horizontalHolderFrame.addView(horizontalHolder)

        addView(topLine)
        addView(horizontalHolderFrame)
        addView(bottomLine)

    }

}
