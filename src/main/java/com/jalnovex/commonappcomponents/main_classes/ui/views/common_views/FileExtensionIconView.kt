/*
 * Draws a file-type badge: a background image inset 7dp inside the frame, with a short upper-case
 * extension label centred over it. The label is added second, so the FrameLayout draws it above
 * the image. Callers set the extension text on fileExtensionTextView. The init block sits below
 * both property declarations so the views exist when it adds them.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.common_views

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.addViews
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp

class FileExtensionIconView(context: Context) : FrameLayout(context) {

    val fileBackgroundImageView: ImageView = createFileBackgroundImageView(context)
    val fileExtensionTextView: TextView = createFileExtensionTextView(context)

    private fun createFileBackgroundImageView(context: Context): AppCompatImageView
    {
        val imageView = AppCompatImageView(context).apply {
            setImageResource(Images.ext_background)
            scaleType = ImageView.ScaleType.FIT_CENTER
        }
        // One value is reused for all four margins, so the image is inset equally on every side;
        // in a 48dp-tall frame it has 34dp of height to fit into.
        val sharedDpToPx = 7.dpToPx()
        imageView.layoutParams = LayoutParams(MATCH_PARENT, MATCH_PARENT).apply {
            marginStart = sharedDpToPx
            topMargin = sharedDpToPx
            marginEnd = sharedDpToPx
            bottomMargin = sharedDpToPx
        }
        return imageView
    }

    private fun createFileExtensionTextView(context: Context): AppCompatTextView
    {
        return AppCompatTextView(context).apply {
            // Width stays between 32dp and 52dp, so a longer extension wraps onto further lines
            // rather than widening the label past the badge.
            maxWidth = 52.dpToPx()
            minWidth = 32.dpToPx()
            // Pads the container, not the text view
            this@FileExtensionIconView.setPadding(1.dpToPx(), 0, 1.dpToPx(), 0)
            gravity = Gravity.CENTER
            isAllCaps = true
            setTextColor(ContextCompat.getColor(context, Colors.white2))
            setTextSizeSp(10f)
            setTypeface(null, Typeface.BOLD)
            layoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
                // With centre gravity in a FrameLayout the top margin is added to the centred
                // position, so the label sits 8dp below the vertical centre.
                topMargin = 8.dpToPx()
            }
        }
    }

    init {
        addViews(fileBackgroundImageView,fileExtensionTextView)
    }
}
