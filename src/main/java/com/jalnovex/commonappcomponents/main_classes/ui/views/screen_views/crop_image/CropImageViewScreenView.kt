/*
 * Lays out an image-cropping screen as a vertical LinearLayout: a CropImageView from the edmodo
 * cropper library on top and a 45dp row of cancel and OK buttons of equal width below. The crop
 * view and buttons are public vals, so the owner supplies the image, reads the crop result and
 * attaches click listeners, since no listeners are set here. The init block fixes the order of
 * children, which decides what sits on top.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.crop_image

import android.content.Context
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.edmodo.cropper.CropImageView
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.addViews
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setClickable
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.MainViewProtocol

class CropImageViewScreenView(context: Context) : LinearLayout(context), MainViewProtocol
{
    // Height 0 with weight 1 (and -1 for MATCH_PARENT width) makes the crop view take all height
    // left after the button row.
    val cropImageView = CropImageView(context).apply {
        layoutParams = LinearLayout.LayoutParams(-1, 0).apply {
            weight = 1f
        }

    }

    val buttonsHolder = LinearLayout(context).apply {

        // Fixed 45dp height converted to pixels for the screen density, so the row keeps the same
        // physical size on any device.
        layoutParams = LinearLayout.LayoutParams(-1, 45.dpToPx())

        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    val cancelButton: Button = AppCompatButton(context).apply {
        text = context.resources.getString(R.string.cancel)
        setTextColor(ContextCompat.getColor(context, Colors.main_with_dark_mode))

        // Width 0 with weight 1 on both buttons splits the row into two equal halves.
        layoutParams = LinearLayout.LayoutParams(0,-1).apply {
            weight = 1f
        }
        setClickable()
    }
    val okButton: Button = AppCompatButton(context).apply {
        text = "OK"
        layoutParams = LinearLayout.LayoutParams(0,-1).apply {
            setTextColor(ContextCompat.getColor(context, Colors.main_with_dark_mode))
            weight = 1f
        }
        setClickable()
    }


    // The crop view is added first so it sits above the buttons, and both buttons go into
    // buttonsHolder before the holder is attached.
    init {
        setBackgroundColor(ContextCompat.getColor(context, Colors.white1))
        orientation = VERTICAL
        addView(cropImageView)
        buttonsHolder.addViews(cancelButton,okButton)
        addView(buttonsHolder)
    }



}
