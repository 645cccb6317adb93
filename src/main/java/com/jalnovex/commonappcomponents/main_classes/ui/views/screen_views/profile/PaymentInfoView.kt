/*
 * Lays out a label over a row that holds a value and a plus icon, mirrored to one side by the left
 * flag, with a full-size button stacked over everything. The flag is read only during
 * construction. It picks the holder's START or END alignment and the order of value and icon in
 * the row, so the side can't change afterwards. mainLabelTv and tvValue start empty and are public
 * for the owner to fill.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.profile

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setClickable
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp

class PaymentInfoView (context: Context, left: Boolean) : FrameLayout(context) {

    val mainHolder = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        // A left instance aligns the label and row to the start edge, and any other instance to
        // the end edge. Combined with the child order in init, this keeps the icon on the side of
        // the value facing away from the aligned edge.
        gravity = if (left) Gravity.START
        else Gravity.END
        // These are frame params because the holder is added to this FrameLayout. With full width,
        // the CENTER gravity only affects vertical placement, and the 15 dp side margins keep the
        // text off the edges.
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER
            leftMargin = 15.dpToPx()
            rightMargin = 15.dpToPx()
        }
    }

    val mainLabelTv: TextView = AppCompatTextView(context).apply {
        setTextSizeSp(14f)
        setTextColor(ContextCompat.getColor(context, Colors.black1))
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
    }

    val valueWithIconHolder = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
    }

    val tvValue: TextView = AppCompatTextView(context).apply {
        setTextSizeSp(20f)
        setTextColor(ContextCompat.getColor(context, Colors.black1))
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
    }

    val iconIv: ImageView = AppCompatImageView(context).apply {
        setImageResource(Images.ic_plus)
        val iconSize = 20.dpToPx()
        val lp = LinearLayout.LayoutParams(iconSize, iconSize)
        lp.marginStart = 10.dpToPx()
        // Equal start and end margins give the icon the same 10 dp gap from the value on whichever
        // side it sits.
        lp.marginEnd = lp.marginStart
        layoutParams = lp
    }

    val areaClickButton = AppCompatButton(context).apply {
        // Two arguments select the project's extension instead of View.setClickable
        setClickable(true, false)
        // Filling the whole frame makes the button's touch target the entire view rather than just
        // the text.
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
    }

    init {

        // For left = true the row reads value then icon; for false it reads icon then value,
        // mirroring the layout.
        if (left) {
            valueWithIconHolder.addView(tvValue)
            valueWithIconHolder.addView(iconIv)
        } else {
            valueWithIconHolder.addView(iconIv)
            valueWithIconHolder.addView(tvValue)
        }

        mainHolder.addView(mainLabelTv)
        mainHolder.addView(valueWithIconHolder)

        // Order matters: the frame draws later children above earlier ones, so the button must
        // come after the content to receive taps over it.
        addView(mainHolder)
        addView(areaClickButton)
    }

}
