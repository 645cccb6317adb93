/*
 * Stacks a circular avatar in one FrameLayout, drawn in this order: a circle background, a
 * center-cropped circular image, centered initials, and a full-size overlay for an online status
 * view. The overlay nests weighted LinearLayouts so the status view sits in the right third of the
 * width and the bottom third of the height, at any avatar size.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.common_views

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.addViews
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import de.hdodenhof.circleimageview.CircleImageView

class AvatarHolderView(context: Context): FrameLayout(context) {
    val avatarBackgroundView: CircleView
    val avatarImageView: ImageView
    val initialsTextView: TextView
    private val statusHolder: LinearLayout
    private val statusSpacer: View
    private val statusSpacer2: View
    private val statusHolder2: LinearLayout
    val onlineStatusView: OnlineStatusView
    init {
        isClickable = true
        isFocusable = false
        avatarBackgroundView = CircleView(context, android.R.color.transparent).apply {
            layoutParams = LayoutParams(-1, -1)
        }
        avatarImageView = CircleImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            layoutParams = LayoutParams(-1, -1)
        }
        initialsTextView = AppCompatTextView(context).apply {
            setTextColor(ContextCompat.getColor(context, Colors.white2))
            setTextSizeSp(20f)
            layoutParams = LayoutParams(-2, -2).apply {
                bottomMargin = 1.dpToPx()
                gravity = Gravity.CENTER
            }
        }
        statusHolder = LinearLayout(context).apply {
            gravity = Gravity.END
            orientation = LinearLayout.VERTICAL
            // Width 0 with weight 0.33 in the horizontal statusHolder2 gives this column 33% of
            // the avatar width. For a 60dp avatar that is about 19.8dp.
            layoutParams = LinearLayout.LayoutParams(0, -1).apply {
                weight = SMALL_WEIGHT
            }
        }
        statusSpacer = View(context).apply {
            // This spacer takes the top 67% of the status column and pushes the status view down
            // to the bottom.
            layoutParams = LinearLayout.LayoutParams(0, 0).apply {
                weight = BIG_WEIGHT
            }
        }
        statusSpacer2 = View(context).apply {
            layoutParams = LinearLayout.LayoutParams(0, 0).apply {
                weight = BIG_WEIGHT
            }
        }
        statusHolder2 = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LayoutParams(-1, -1)
        }
        onlineStatusView = OnlineStatusView(context).apply {
            // Height 0 with weight 0.33 in the vertical column makes the status view the bottom
            // 33% of the height. Its width wraps its content, and the column's END gravity keeps
            // it at the right edge.
            layoutParams = LinearLayout.LayoutParams(-2, 0).apply{
                weight = SMALL_WEIGHT
            }
        }
        // Later children draw above earlier ones, so the status overlay, added last, covers the
        // image and initials.
        addView(avatarBackgroundView)
        addView(avatarImageView)
        addView(initialsTextView)
        statusHolder.addViews(statusSpacer, onlineStatusView)
        statusHolder2.addViews(statusSpacer2, statusHolder)
        addView(statusHolder2)
    }
    companion object {
        /**
         * In each axis, one big and one small weight sum to 1.0, so the shares are exact fractions
         * of the avatar's size.
         */
        const val BIG_WEIGHT = 0.67f
        const val SMALL_WEIGHT = 0.33f
    }
}
