/*
 * Extension helpers for text size, dp conversion, resource lookup, clickable backgrounds, margins,
 * adding children and collecting selected keys. Helpers given no context read C.appContext with
 * !!, so they throw a NullPointerException if it was never set.
 */
package com.jalnovex.commonappcomponents.main_classes.constants

import android.content.Context
import android.os.Build
import android.util.LongSparseArray
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat

fun TextView.setTextSizeSp(sp: Float) = this.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp)
/**
 * True turns on uniform auto-sizing with default settings, and false turns auto-sizing off.
 */
fun TextView.setTextAutoSize(value: Boolean) = TextViewCompat.setAutoSizeTextTypeWithDefaults(this, if (value) TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM else TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
/**
 * The result is truncated toward zero: at density 1.5, 3 dp gives 4.5, which is returned as 4.
 */
fun Int.dpToPx(): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        toFloat(),
        C.appContext!!.resources.displayMetrics
    ).toInt()
}
fun Int.stringFromRes(): String = C.appContext!!.resources.getString(this)
/**
 * A passed context takes precedence, and C.appContext is used only as the fallback.
 */
fun Int.colorFromRes(context: Context? = null) = ContextCompat.getColor(context ?: C.appContext!!, this)
fun View.allowForceDarkMode(allow: Boolean) {
    // Currently a no-op on every API level.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
    }
}
fun View.setClickable(focusable: Boolean = true, borderless: Boolean = true) {
    this.isClickable = true
    this.isFocusable = focusable
    val value = TypedValue()

    // The borderless ripple is used only when requested and on Lollipop or newer. Otherwise the
    // bounded selectable background is used.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && borderless) {
        context.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, value, true)
    } else {
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
    }
    // This replaces any existing background.
    setBackgroundResource(value.resourceId)
}
fun ViewGroup.MarginLayoutParams.setMargin(margin: Int) {
    this.topMargin = margin
    this.marginStart = margin
    this.bottomMargin = margin
    this.marginEnd = margin
}
fun ViewGroup.addViews(vararg views: View) {
    for (view in views) {
        addView(view)
    }
}
/**
 * Returns the keys whose value is true, in ascending key order. False and null values are skipped,
 * and an empty map gives an empty array.
 */
fun LongSparseArray<Boolean>.getSelectedItems(): Array<Long> {
    val result = ArrayList<Long>()
    val size = size()
    // The guard stops the do-while from calling keyAt(0) on an empty array.
    if (size > 0) {
        var i = 0
        do {
            val key = keyAt(i)
            val value = get(key)
            if (value != null && value) {
                result.add(key)
            }
            i++
        } while (i < size)
    }
    return result.toTypedArray()
}
