/*
 * Adds an indeterminate 50dp progress spinner, centred and initially GONE, over the inherited
 * avatar and placeholder. The superclass init runs before this one, so the spinner is the last
 * child and draws above both images.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.common_views

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ProgressBar
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx

open class ProfilePictureWithPlaceholderAndProgressbar(context: Context) : ProfilePictureWithPlaceholder(context) {

    val progressbar = createProgressbar(context)

    private fun createProgressbar(context: Context): ProgressBar
    {
        return ProgressBar(context).apply {
            isIndeterminate = true
            visibility = View.GONE
            layoutParams = LayoutParams(50.dpToPx(), 50.dpToPx()).apply {
                gravity = Gravity.CENTER
            }
        }
    }

    init {
        addView(progressbar)
    }
}
