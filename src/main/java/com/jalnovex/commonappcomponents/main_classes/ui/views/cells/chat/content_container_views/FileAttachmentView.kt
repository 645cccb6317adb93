/*
 * Builds a chat attachment row for a file. On the left is a 55dp square with a file-extension
 * icon, and a hidden rounded overlay that holds a circular progress bar and a close icon sits over
 * it. On the right is a column with the file name and file size. Every child view is a public
 * field created with fixed styling, and init only assembles them, so callers set the icon, texts,
 * progress and overlay visibility directly. The overlay starts GONE and covers the icon once it is
 * made visible.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.content_container_views

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.addViews
import com.jalnovex.commonappcomponents.main_classes.constants.colorFromRes
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.ui.tools.RoundedBackground
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.CircleView
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.FileExtensionIconView

class FileAttachmentView(context: Context) : LinearLayout(context) {

    val leftViewContainer = FrameLayout(context).also {
        it.layoutParams = LayoutParams(55.dpToPx(), 55.dpToPx())
    }
    
    val fileIconView = FileExtensionIconView(context).also {
        it.setBackgroundColor(
            ContextCompat.getColor(
                context, Colors.white1
            )
        )
        it.layoutParams = FrameLayout.LayoutParams(-1, -1)
    }

    /**
     * Callers make this overlay visible to show progress over the icon. Its rounded background
     * uses a 5dp radius on all four corners.
     */
    val progressContainer = FrameLayout(context).apply {
        visibility = View.GONE
        layoutParams = LayoutParams(-1, -1)
        background = RoundedBackground(
            Colors.main_with_dark_mode.colorFromRes(context),
            5.dpToPx().toFloat(),
            RoundedBackground.RoundedBackgroundMode.ALL
        )
    }

    /**
     * The 4dp inset on each side makes this circle 47dp across inside the 55dp box. That leaves a
     * ring of the overlay's rounded background visible around it.
     */
    val circleProgressBackgroundView =  CircleView(context, Colors.white1).also {
        it.layoutParams = FrameLayout.LayoutParams(-1, -1).apply {
            marginStart = 4.dpToPx()
            topMargin = 4.dpToPx()
            marginEnd = 4.dpToPx()
            bottomMargin = 4.dpToPx()
        }
    }

    /**
     * This is a determinate bar on a 0–100 scale, so progress works as a percentage. It starts at
     * 0, and the drawable set below replaces the default horizontal bar look.
     */
    val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
        this.isIndeterminate = false
        this.max = 100
        this.progress = 0
        this.secondaryProgress = 100
        this.progressDrawable = ContextCompat.getDrawable(context, Images.circular)
        this.layoutParams = FrameLayout.LayoutParams(-1, -1)
    }

    /**
     * The 20dp inset on every side leaves a 15dp square in the middle of the 55dp box for the
     * close icon.
     */
    val closeIconImageView: ImageView = AppCompatImageView(context).also {
        it.setImageResource(Images.ic_xbutton)
        it.layoutParams = FrameLayout.LayoutParams(-1, -1).apply {
            marginStart = 20.dpToPx()
            topMargin = 20.dpToPx()
            marginEnd = 20.dpToPx()
            bottomMargin = 20.dpToPx()
        }
    }

    val filenameHolder = LinearLayout(context).also {
        it.orientation = VERTICAL
        it.gravity = Gravity.START
        it.layoutParams = LayoutParams(-2, -2).apply {
            marginStart  = 7.dpToPx()
            marginEnd = 5.dpToPx()
        }
    }

    /**
     * Long names wrap onto a second line and are cut with an ellipsis at the end after that.
     */
    val filenameTextView: TextView =
        AppCompatTextView(context).apply {
            this.ellipsize = TextUtils.TruncateAt.END
            this.maxLines = 2
            this.setTextColor(ContextCompat.getColor(context, Colors.black1))
            this.setTextSizeSp(17f)
            this.setTypeface(null, Typeface.BOLD)
            this.layoutParams = LayoutParams(-2, -2)
        }

    val fileSizeTextView: TextView =
        AppCompatTextView(context).apply {
            this.setTextColor(ContextCompat.getColor(context, Colors.black1))
            this.setTextSizeSp(13f)
            this.layoutParams = LayoutParams(-2, -2)
        }

    init {
        orientation = HORIZONTAL

        progressContainer.addViews(
            circleProgressBackgroundView,
            progressBar,
            closeIconImageView
        )

        // FrameLayout draws later children over earlier ones, so the progress overlay is listed
        // after the icon to cover it when visible. Inside the overlay, the close icon likewise
        // sits above the bar and the circle.
        leftViewContainer.addViews(
            fileIconView,
            progressContainer
        )

        filenameHolder.addViews(
            filenameTextView,
            fileSizeTextView
        )

        addViews(
            leftViewContainer,
            filenameHolder
        )

        layoutParams =
            LayoutParams(-2, -2).also {
                it.topMargin = 4.dpToPx()
                it.bottomMargin = 5.dpToPx()
            }
    }
}
