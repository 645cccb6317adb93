package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.link_login_view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.addViews
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setClickable
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.MainViewProtocol

/**
 * Login by link or QR code: the logo, what to do, the QR scan button and a "learn more" button,
 * over the full-screen call background.
 */
class LinkLoginView(context: Context) : FrameLayout(context), MainViewProtocol {
    val backgroundImageView: ImageView = AppCompatImageView(context).apply {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        scaleType = ImageView.ScaleType.FIT_XY
        setImageResource(Images.call_background_no_dark_mode)
    }
    val logoImageView: ImageView = AppCompatImageView(context).apply {
        setImageResource(Images.logo_splash)
        layoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }
    val explanationText: TextView = AppCompatTextView(context).apply {
        text = R.string.login_by_link_explanation.stringFromRes()
        setTextColor(Color.WHITE)
        setTextSizeSp(16f)
        gravity = Gravity.CENTER
        layoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = 30.dpToPx()
            leftMargin = 20.dpToPx()
            rightMargin = 20.dpToPx()
        }
    }
    val qrCodeButton: ImageButton = AppCompatImageButton(context).apply {
        setImageResource(Images.ic_qr_code)
        scaleType = ImageView.ScaleType.FIT_CENTER
        setClickable()
        layoutParams = LinearLayout.LayoutParams(100.dpToPx(), 100.dpToPx()).apply { topMargin = 30.dpToPx() }
    }
    val learnMoreButton: Button = AppCompatButton(context).apply {
        text = R.string.learn_more.stringFromRes()
        isAllCaps = false
        setTextSizeSp(18f)
        setTextColor(Color.WHITE)
        background = null
        layoutParams = LinearLayout.LayoutParams(200.dpToPx(), 44.dpToPx()).apply { topMargin = 30.dpToPx() }
    }
    val innerHolder: LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    init {
        innerHolder.addViews(logoImageView, explanationText, qrCodeButton, learnMoreButton)
        addViews(backgroundImageView, innerHolder)
    }
}
