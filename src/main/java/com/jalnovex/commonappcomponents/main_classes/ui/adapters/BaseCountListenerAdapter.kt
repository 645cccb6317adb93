/*
 * Base adapter that reports changes in item count: after each notifyDataSetChanged it reads count
 * again and calls the listener only when the count differs from the last one seen.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.adapters

import android.widget.BaseAdapter

import com.jalnovex.commonappcomponents.main_classes.ui.tools.SearchMatchSetter

abstract class BaseCountListenerAdapter : BaseAdapter(), SearchMatchSetter {

	override var searchMatch: String? = null
	/**
	 * Starts at -1 so that the first check reports any count, zero included.
	 */
	private var mCurrentCount = -1
	private var mOnCountChangedListener: OnCountChangedListener? = null

	override fun notifyDataSetChanged() {
		super.notifyDataSetChanged()
		manageCount()
	}

	fun manageCount() {
		val newCount = count
		if (newCount != mCurrentCount) {
			mOnCountChangedListener?.onCountChanged(newCount)
		}
		mCurrentCount = newCount
	}

	fun setOnCountChangedListener(onCountChangedListener: OnCountChangedListener?) {
		mOnCountChangedListener = onCountChangedListener
	}

	interface OnCountChangedListener {
		fun onCountChanged(newSize: Int)
	}
}
