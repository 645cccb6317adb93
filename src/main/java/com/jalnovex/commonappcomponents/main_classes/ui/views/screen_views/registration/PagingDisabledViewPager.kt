package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.registration

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A pager the user cannot swipe: the registration pages change only through setCurrentItem, once
 * a page's fields are valid.
 */
class PagingDisabledViewPager(context: Context) : ViewPager(context) {

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean = false
}
