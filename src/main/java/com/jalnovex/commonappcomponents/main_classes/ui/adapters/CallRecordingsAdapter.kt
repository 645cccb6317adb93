/*
 * Lists recent calls that have recordings, read from RecentCallsRealm and filtered by the search
 * text. Each row shows a day header only when its day differs from the row above, followed by the
 * time, the duration and the number, with the search match highlighted. GroupSelectionsManager
 * keeps the checkbox state. deleteSelected passes the selected items to RecentCallsRealm. Setting
 * searchMatch runs the query again.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.adapters

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.getSelectedItems
import com.jalnovex.commonappcomponents.main_classes.model.RecentCall
import com.jalnovex.commonappcomponents.main_classes.realm.RecentCallsRealm
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.CallRecordingCell
import com.jalnovex.commonappcomponents.main_classes.utils.DateTimeUtils
import com.jalnovex.commonappcomponents.main_classes.utils.GroupSelectionsManager
import com.jalnovex.commonappcomponents.main_classes.utils.Utils

import java.util.Calendar
import java.util.Date

/**
 * The first query, with an empty search string, runs when the adapter is built.
 */
class CallRecordingsAdapter : RealmBaseAdapter<RecentCall>(RecentCallsRealm.getInstance().getRecentCallsWithRecordings("")) {

	val groupSelectionsManager = GroupSelectionsManager(this)

	/**
	 * The id is the call's date value, or 0 when there is no item.
	 */
	override fun getItemId(position: Int): Long {
		return getItem(position)?.getDate() ?: 0L
	}

	override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
		val cell = (convertView as? CallRecordingCell) ?: CallRecordingCell(parent.context)

		cell.run {
			// install references
			val recNameTextView = recNameTextView
			val durationTextView = durationTextView
			val timeTextView = timeTextView
			val dateTextView = dateTextView
			val call = getItem(position)!!

			groupSelectionsManager.manageCheckboxOn(position, cell.checkboxHelper)

			// The header area is 40 dp tall and shows the day text when a new day starts.
			// Otherwise it is a 15 dp gap with empty text.
			val lp = dateTextView.layoutParams as LinearLayout.LayoutParams
			val currentDateVisible = isCurrentDateVisible(position)
			lp.height = if (currentDateVisible) {
				40.dpToPx()
			} else {
				15.dpToPx()
			}

			dateTextView.text = if (currentDateVisible) {
				DateTimeUtils.getTimeStringForMessageHeader(call.getDate())
			} else {
				""
			}

			// The layout params are set again so that the changed height is applied.
			dateTextView.layoutParams = lp

			timeTextView.text = DateTimeUtils.getTimeStringForMessage(call.getDate())
			val duration = call.getDuration()
			durationTextView.text = DateTimeUtils.formatDuration(duration)


			val phoneNumber = call.getPhoneNumber() ?: ""
			// The number is highlighted only when the search text is not empty and the number
			// contains it; otherwise it shows as plain text.
			if (!TextUtils.isEmpty(searchMatch) && phoneNumber.isNotEmpty()) {
				if (phoneNumber.contains(searchMatch!!)) {
					recNameTextView.text = Utils.makeColoredString(phoneNumber, searchMatch!!)
				} else {
					recNameTextView.text = phoneNumber
				}
			} else {
				recNameTextView.text = phoneNumber
			}
		}

		return cell
	}

	override var searchMatch: String?
		get() = super.searchMatch
		set(value) {
			// The value is stored before the query so that the getter gives the new text.
			super.searchMatch = value

			val recentCalls = RecentCallsRealm.getInstance().getRecentCallsWithRecordings(searchMatch)
			updateData(recentCalls)
		}

	fun deleteSelected() {
		val selectedItems = groupSelectionsManager.checkedItems.getSelectedItems()
		// Skips the database call when nothing is selected.
		if (selectedItems.isNotEmpty()) {
			RecentCallsRealm.getInstance().deleteRecentCallRecordingsWithDates(selectedItems)
		}
	}

	fun toggleSelectAll() {
		groupSelectionsManager.selectAll()
	}

	/**
	 * Position 0 always shows a header. A later position shows one when its call is on a different
	 * day from the call above. For example, calls at 23:50 and at 00:10 on the next day are split
	 * by a header. Negative positions show no header.
	 */
	private fun isCurrentDateVisible(position: Int): Boolean {
		return if ( position == 0 ) {
			true
		} else if( position > 0 ) {
			val d = Date(getItem(position)!!.getDate())
			val d2 = Date(getItem(position-1)!!.getDate())
			!areDatesSameDay(d, d2)
		} else{
			false
		}
	}

	/**
	 * Two dates count as the same day when their year and day of year match in the default time
	 * zone.
	 */
	private fun areDatesSameDay(date1: Date, date2: Date): Boolean {
		val cal1 = Calendar.getInstance().apply { time = date1 }
		val cal2 = Calendar.getInstance().apply { time = date2 }

		return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
			cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)
	}
}
