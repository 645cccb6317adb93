/*
 * Lays out the top part of the edit-profile screen as a vertical column: an empty spacer, the
 * avatar holder, another empty spacer, then a 1dp divider. The two spacers and the avatar share
 * the height left after the divider by weight, so the avatar stays vertically centered and scales
 * with the area's height.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.edit_profile

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.LinearLayout

import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.login.HorizontalLine

class TopAreaContentHolder(context: Context) : LinearLayout(context)  {
    val topSpacer = View(context).apply {
        // A size of 0x0 with weight 3 makes this an invisible gap whose height comes only from its
        // weight.
        layoutParams = LayoutParams(0, 0).apply {
            weight = 3f
        }
    }
    val avatarHolder = EditProfileAvatarHolder(context).apply {
        // The weights add up to 3 + 8 + 3 = 14 over the space left after the divider. For a 281dp
        // area, 280dp remain and split into 60dp, 160dp and 60dp, so the avatar gets 160dp.
        layoutParams = LayoutParams(MATCH_PARENT, 0).apply {
            weight = 8f
        }
    }
    val bottomSpacer = View(context).apply {
        layoutParams = LayoutParams(0, 0).apply {
            weight = 3f
        }
    }

    val bottomDivider = HorizontalLine(context).apply {
        // The divider has a fixed 1dp height and is not part of the weighted split.
        layoutParams = LayoutParams(MATCH_PARENT, 1.dpToPx())
    }
    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        addView(topSpacer)
        addView(avatarHolder)
        addView(bottomSpacer)
        addView(bottomDivider)
    }


}
