package com.jalnovex.commonappcomponents.main_classes.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager

import com.jalnovex.commonappcomponents.main_classes.constants.Anims

/** Keyboard, shake and position helpers shared by the screens. */
object ViewUtils {

    /** Shakes a view to point at a field whose input was refused. */
    fun shakeView(view: View, context: Context) {
        view.startAnimation(AnimationUtils.loadAnimation(context, Anims.shake))
    }

    fun hideSoftKeyboard(activity: Activity) {
        val focused = activity.currentFocus ?: View(activity)
        inputMethodManager(activity).hideSoftInputFromWindow(focused.windowToken, 0)
    }

    fun showSoftKeyboard(activity: Activity, view: View) {
        view.requestFocus()
        inputMethodManager(activity).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Shows (or hides) the keyboard for the field focused in a dialog, whose window the activity's
     * focus does not reach.
     */
    @Suppress("DEPRECATION")
    fun showKeyboardInDialog(context: Context, show: Boolean = true) {
        val imm = inputMethodManager(context)
        // toggleSoftInput flips the keyboard, so hiding only toggles while a field is being served.
        if (show) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        } else if (imm.isAcceptingText) {
            imm.toggleSoftInput(0, 0)
        }
    }

    /** The view's left edge relative to its window's root view. */
    fun getRelativeLeft(view: View): Int {
        val parent = view.parent
        return if (parent !is View || parent === view.rootView) view.left else view.left + getRelativeLeft(parent)
    }

    /** The view's top edge relative to its window's root view. */
    fun getRelativeTop(view: View): Int {
        val parent = view.parent
        return if (parent !is View || parent === view.rootView) view.top else view.top + getRelativeTop(parent)
    }

    private fun inputMethodManager(context: Context) =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
