/*
 * Builds a full-screen vertical column for choosing how to sign in: a logo, two bold white centred
 * texts, a clickable QR-code image button, and a nested column holding two borderless 200 by 44 dp
 * text buttons. Each child is created in its own property initializer, and Kotlin runs these in
 * declaration order before init, so init only has to nest the two buttons and attach the children.
 * Most children have a height of 0 and a weight, so they split whatever height the wrap-content
 * texts and the button column leave over. No click listeners are set here; callers reach the
 * buttons through the public properties.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.select_login_type

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.addViews
import com.jalnovex.commonappcomponents.main_classes.constants.colorFromRes
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setClickable
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes

class SelectLoginTypeInnerHolder(context: Context): LinearLayout(context) {

    /**
     * Invisible filler whose width of 0 is enough because it only takes vertical space. The
     * column's weights sum to 5.1 (0.7 + 1.3 + 1.5 + 0.8 + 0.5 + 0.3), so this spacer gets
     * 0.7/5.1, about 14%, of the leftover height.
     */
    val topSpacer: View = run {
        val _topSpacer = View(context)
        _topSpacer.layoutParams = LayoutParams(
            0,
            0
        ).apply {
            weight = 0.7f
        }

        _topSpacer
    }

    /**
     * Its height comes only from the 1.3 weight, about 25% of the leftover height. Its width wraps
     * the image, and the parent's centre gravity centres it horizontally.
     */
    val logoImageView: ImageView = run {
        val _logoImageView = AppCompatImageView(context)
        _logoImageView.setImageResource(Images.logo_splash)
        _logoImageView.layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            0
        ).apply {
            weight = 1.3f
        }

        _logoImageView
    }

    /**
     * This text wraps its content, so its height is taken out before the weighted children divide
     * the rest. The side margins keep long text 20 dp from the screen edges.
     */
    val appDescriptionTextView: TextView = run {
        val _appDescriptionTextView = AppCompatTextView(context)
        _appDescriptionTextView.text = R.string.business_messenger.stringFromRes()
        _appDescriptionTextView.setTextColor(android.R.color.white.colorFromRes(context = context))
        _appDescriptionTextView.setTextSizeSp(16f)
        _appDescriptionTextView.setTypeface(null, Typeface.BOLD);
        _appDescriptionTextView.gravity = Gravity.CENTER

        val layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        layoutParams.rightMargin = 20.dpToPx()
        layoutParams.leftMargin = 20.dpToPx()
        layoutParams.topMargin = 5.dpToPx()
        layoutParams.bottomMargin = 8.dpToPx()
        _appDescriptionTextView.layoutParams = layoutParams

        _appDescriptionTextView
    }

    /**
     * Unlike the description above, this text has a weighted height of 0. A long translation is
     * therefore confined to its 1.5 share, about 29% of the leftover height, instead of growing
     * the column.
     */
    val explanationText: TextView = run {
        val _explanationText = AppCompatTextView(context)
        _explanationText.text = R.string.login_by_link_explanation.stringFromRes()
        _explanationText.setTextColor(android.R.color.white.colorFromRes(context = context))
        _explanationText.setTextSizeSp(16f)
        _explanationText.setTypeface(null, Typeface.BOLD);
        _explanationText.gravity = Gravity.CENTER

        val layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            0
        )
        layoutParams.rightMargin = 20.dpToPx()
        layoutParams.leftMargin = 20.dpToPx()
        layoutParams.weight = 1.5f
        _explanationText.layoutParams = layoutParams

        _explanationText
    }

    val qrCodeButton: ImageButton = run {
        val _qrCodeButton = AppCompatImageButton(context)
        _qrCodeButton.setImageResource(Images.ic_qr_code)
        // FIT_CENTER scales the icon to fit the weighted height while keeping its aspect ratio.
        _qrCodeButton.scaleType = ImageView.ScaleType.FIT_CENTER
        _qrCodeButton.setClickable()
        val layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            0
        )
        layoutParams.topMargin = 10.dpToPx()
        layoutParams.weight = 0.8f
        _qrCodeButton.layoutParams = layoutParams

        _qrCodeButton
    }

    /**
     * Holds the button column away from the QR button with a 0.5 share of the leftover height.
     */
    val bottomButtonsSpacer: View = run {
        val _bottomButtonsSpacer = View(context)
        _bottomButtonsSpacer.layoutParams = LayoutParams(
            0,
            0
        ).apply {
            weight = 0.5f
        }

        _bottomButtonsSpacer
    }

    /**
     * Matches the parent width so that its centre-horizontal gravity centres the fixed 200 dp
     * buttons on screen.
     */
    val buttonsHolder: LinearLayout = run {
        val _buttonsHolder = LinearLayout(context)
        _buttonsHolder.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        _buttonsHolder.orientation = VERTICAL
        _buttonsHolder.gravity = Gravity.CENTER_HORIZONTAL

        _buttonsHolder
    }

    val loginPasswordButton: Button = run {
        val _loginPasswordButton = AppCompatButton(context)
        _loginPasswordButton.text = R.string.login_by_email.stringFromRes()
        _loginPasswordButton.isAllCaps = false
        _loginPasswordButton.setTextSizeSp(18f)
        // Removing the background drops the default button shape, so only the text shows over the
        // screen background.
        _loginPasswordButton.background = null
        _loginPasswordButton.layoutParams = LayoutParams(
            200.dpToPx(),
            44.dpToPx()
        ).apply {
            // Separates the first button from the content above, inside the button column. This
            // margin adds to the 0.5 spacer.
            topMargin = 50.dpToPx()
        }
        // ColorStateList uses the first entry whose states all match. A pressed button is also
        // enabled, so the gray pressed entry must come first or it would never be used.
        _loginPasswordButton.setTextColor(
           colorStateListOf(
               (intArrayOf(android.R.attr.state_pressed) to Colors.gray2.colorFromRes(context = context)),
               (intArrayOf(android.R.attr.state_enabled) to Color.WHITE)
           )
        )
        _loginPasswordButton
    }

    val createAccountButton: Button = run {
        val _createAccountButton = AppCompatButton(context)
        _createAccountButton.text = R.string.create_new_account.stringFromRes()
        _createAccountButton.isAllCaps = false
        _createAccountButton.setTextSizeSp(18f)
        _createAccountButton.layoutParams = LayoutParams(
            200.dpToPx(),
            44.dpToPx()
        )
        _createAccountButton.setTextColor(
            colorStateListOf(
                (intArrayOf(android.R.attr.state_pressed) to Colors.gray2.colorFromRes(context = context)),
                (intArrayOf(android.R.attr.state_enabled) to Color.WHITE)
            )
        )
        _createAccountButton.background = null;
        _createAccountButton
    }

    val bottomSpacer: View = run {
        val _bottomSpacer = View(context)
        _bottomSpacer.layoutParams = LayoutParams(
            0,
            0
        ).apply {
            weight = 0.3f
        }

        _bottomSpacer
    }

    init {
        this.orientation = LinearLayout.VERTICAL
        this.gravity = Gravity.CENTER

        buttonsHolder.addViews(
            loginPasswordButton,
            createAccountButton,
        )
        // Children are passed top to bottom. The weighted ones share the height left after
        // appDescriptionTextView and buttonsHolder are measured.
        this.addViews(
            topSpacer,
            logoImageView,
            appDescriptionTextView,
            explanationText,
            qrCodeButton,
            bottomButtonsSpacer,
            buttonsHolder,
            bottomSpacer,
        )
    }
}
