/*
 * Wraps the contacts-picker content in a full-size frame and overlays a dialpad floating action
 * button at the bottom-end corner. It fulfils BaseNumberPickerViewProtocol by delegating each
 * member to the inner view, so callers can treat it like the dialer-based picker.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.number_picker_contacts

import android.content.Context
import android.os.Build
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx

class NumberPickerContactsView(context: Context): FrameLayout(context), BaseNumberPickerViewProtocol {

    val mainHolder = createMainHolder(context)

    val floatingActionButton = createFloatingActionButton(context)

    init {
        // A clickable, focusable root consumes touches on its own area instead of letting them
        // fall through to views stacked behind it.
        isClickable = true
        isFocusable = true
        setBackgroundColor(ContextCompat.getColor(context, Colors.white1))
        // Order matters: FrameLayout draws later children on top, so the button is added after the
        // content to stay visible over the list.
        addView(mainHolder)
        addView(floatingActionButton)
    }

    /**
     * Reads and writes pass straight through to the inner view, so the toolbar's back arrow uses
     * whatever callback is set here.
     */
    override var backClickListener: (() -> Unit)?
        get() = mainHolder.backClickListener
        set(value) {
            mainHolder.backClickListener = value
        }

    override var stripeTextView: TextView
        get() = mainHolder.greenLineTextView
        set(value) {
            // The holder's view is fixed; assignments are ignored
        }

    override var listView: ListView
        get() = mainHolder.listView
        set(value) {
            // The holder's view is fixed; assignments are ignored
        }

    private fun createMainHolder(context: Context): NumberPickerContactsInnerView {
        val mainHolder = NumberPickerContactsInnerView(context)
        mainHolder.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        return mainHolder
    }

    private fun createFloatingActionButton(context: Context): FloatingActionButton {
        val floatingActionButton = FloatingActionButton(context)
        floatingActionButton.setImageResource(Images.dialpad_icon_fab)
        floatingActionButton.backgroundTintList = ContextCompat.getColorStateList(context, Colors.main_with_dark_mode)
        // Image tint is applied only above API level 19; on older levels the icon keeps its own
        // colours.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            floatingActionButton.imageTintList = ContextCompat.getColorStateList(context, Colors.whiteBlack1)
        }
        val layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        // Pinned to the bottom-end corner with 15dp bottom and end margins, so it floats over the
        // list rather than taking layout space.
        layoutParams.gravity = Gravity.END or Gravity.BOTTOM
        layoutParams.bottomMargin = 15.dpToPx()
        layoutParams.marginEnd = 15.dpToPx()
        floatingActionButton.layoutParams = layoutParams
        return floatingActionButton
    }

}
