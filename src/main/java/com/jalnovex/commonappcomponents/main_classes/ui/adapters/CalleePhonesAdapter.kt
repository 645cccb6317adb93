/*
 * Shows callee numbers as rows that cannot be selected, each with an optional call cost. The
 * arrays numbers and displayNumbers share positions, while costs are keyed by the raw number. The
 * first time a cost is bound for a number, it fades in; later binds show it directly.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.adapters

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.CalleNumberCell
import com.jalnovex.commonappcomponents.main_classes.utils.Logger

class CalleePhonesAdapter(
	val numbers: Array<String>,
	val displayNumbers: Array<String>
) :
	BaseAdapter() {

	private val callCosts = mutableMapOf<String, String>()
	/**
	 * Records the numbers whose cost has already faded in, so that the fade runs only once for
	 * each number.
	 */
	private val callCostsVisibilities = mutableMapOf<String, Boolean>()

	override fun getItemId(position: Int): Long {
		return position.toLong()
	}

	override fun getCount(): Int {
		return numbers.size
	}

	override fun getItem(position: Int): Any {
		// Returns the position itself, not the number.
		return position
	}

	/**
	 * Sets call cost for number provided
	 */
	fun setCallCost(number: String, callCost: String) {
		// A new cost replaces the old one, and notifyDataSetChanged binds the rows again to show
		// it.
		callCosts[number] = callCost
		Logger.d(TAG, "setCallCost for number: $number callCost: $callCost")
		notifyDataSetChanged()
	}

	override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
		val cell = (convertView as? CalleNumberCell) ?: CalleNumberCell(parent.context)

		val numberTextView = cell.phoneNumberView.numberTextView
		val callCostTextView = cell.callCostTextView

		// displayNumbers must have at least as many entries as numbers, or this index fails.
		numberTextView.text = displayNumbers[position]

		val cost = callCosts[numbers[position]]
		val animatedFlag = callCostsVisibilities[numbers[position]]
		if (!TextUtils.isEmpty(cost)) {
			callCostTextView.text = cost
			// A recycled cell for a number that has already faded in is made visible without the
			// fade.
			if (animatedFlag != null && animatedFlag) {

				if (callCostTextView.visibility == View.GONE) {
					callCostTextView.visibility = View.VISIBLE
				}

			} else {
				callCostsVisibilities[numbers[position]] = true
				animateCallCost(callCostTextView)
			}
		} else {
			callCostTextView.visibility = View.GONE
		}

		return cell
	}

	private fun animateCallCost(callCostTextView: TextView) {
		// Alpha goes from 0 to 1 over 300 ms.
		callCostTextView.alpha = 0f
		callCostTextView.visibility = View.VISIBLE
		callCostTextView.animate().alpha(1f).setDuration(300)
	}

	override fun isEnabled(position: Int): Boolean {
		// Every row is disabled.
		return false
	}

	companion object {
		private const val TAG = "CalleePhonesAdapter"
	}
}
