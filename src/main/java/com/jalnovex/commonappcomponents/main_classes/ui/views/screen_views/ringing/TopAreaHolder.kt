/*
 * Draws the top part of the ringing screen as layers in one FrameLayout: a full-size cropped
 * background image, a short gradient strip along the bottom edge, and a bottom-anchored column
 * holding a large label over a smaller one. Children added later are drawn on top, so the add
 * order in init keeps the labels above the gradient and the gradient above the image. Neither
 * label gets any text here; setting it is left to whoever holds the public fields.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.ringing

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp

class TopAreaHolder(context: Context) : FrameLayout(context) {

    val avatarImageView: ImageView = createAvatarImageView(context)
    val darkView: View = createDarkView(context)
    val nameHolder: LinearLayout = createNameHolder(context)

    /**
     * nameHolder is declared before these two text views but receives them only in init, which
     * runs after all property initializers, so both exist by then.
     */
    val callerTextView: TextView = createCallerTextView(context)
    val incomingCallTextView: TextView = createIncomingCallTextView(context)

    init {

        addView(avatarImageView)
        addView(darkView)

        nameHolder.apply {
            addView(callerTextView)
            addView(incomingCallTextView)
        }
        addView(nameHolder)

    }

    private fun createAvatarImageView(context: Context): AppCompatImageView {
        return AppCompatImageView(context).apply {
            // CENTER_CROP scales the image to fill both dimensions while keeping its aspect ratio,
            // and trims whatever overflows.
            scaleType = ImageView.ScaleType.CENTER_CROP
            setImageResource(Images.call_background)
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    private fun createDarkView(context: Context): View {
        return View(context).apply {
            background =
                ContextCompat.getDrawable(context, Images.shadow_gradient_black)
            // The strip is 30.dpToPx() tall, matches the holder's width and is pinned to the
            // bottom edge by gravity BOTTOM.
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 30.dpToPx()).apply {
                gravity = Gravity.BOTTOM
            }
        }
    }


    private fun createNameHolder(context: Context): LinearLayout {
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                leftMargin = 15.dpToPx()
                // The right margin copies the left one, giving equal 15.dpToPx() insets on both
                // sides; the 20.dpToPx() bottom margin lifts the column off the lower edge.
                rightMargin = leftMargin
                bottomMargin = 20.dpToPx()
                gravity = Gravity.BOTTOM
            }

        }
    }

    private fun createCallerTextView(context: Context): AppCompatTextView {
        return AppCompatTextView(context).apply {
            gravity = Gravity.START
            setTextColor(ContextCompat.getColor(context, Colors.white2))
            // The top label is 26 sp, against 14 sp for the label below it.
            setTextSizeSp(26f)
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    private fun createIncomingCallTextView(context: Context): AppCompatTextView {
        return AppCompatTextView(context).apply {
            gravity = Gravity.START
            setTextColor(ContextCompat.getColor(context, Colors.white2))
            setTextSizeSp(14f)
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                // Adds a 4.dpToPx() gap between the larger label and this smaller one beneath it.
                topMargin = 4.dpToPx()
            }
        }
    }

}
