/*
 * Binds each RecentCall from Realm results into a list row, reusing recycled CalleeRecentCallCell
 * views. getView fills in the time, duration, number and a call-type label from the record, and
 * colors the label by type. It shows a recording button only when the record has a recording path.
 * Taps on that button pass the path to the optional OnCallRecordingClickListener given at
 * construction.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.adapters

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.colorFromRes
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.model.RecentCall
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.CalleeRecentCallCell
import com.jalnovex.commonappcomponents.main_classes.utils.DateTimeUtils

import io.realm.RealmResults

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

class CalleeRecentCallsListAdapter(
    private val mContext: Context,
    callEvents: RealmResults<RecentCall>,
    private val mOnCallRecordingClickListener: OnCallRecordingClickListener?
) : RealmBaseAdapter<RecentCall>(callEvents) {

    /**
     * Joda pattern: two-digit day, month and year separated by dots, then 24-hour hours and
     * minutes.
     */
    private val TIME_FORMAT_PATTERN = "dd.MM.YY HH:mm"

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled view is reused only if it is a CalleeRecentCallCell; a null or other view
        // leads to a new cell built from the parent's context.
        var cell: CalleeRecentCallCell? = convertView as? CalleeRecentCallCell

        if (cell == null) {
            val context = parent.context
            cell = CalleeRecentCallCell(context)
        }

        // The non-null assertion expects getItem to return a record for every position the list
        // asks for; a null throws here.
        val recentCall = this.getItem(position)!!

        val timeTextView = cell.timeTextView
        val numberTextView = cell.numberTextView
        val durationTextView = cell.durationTextView
        val recentCallTypeTextView = cell.recentCallTypeTextView
        val recordButton = cell.recordingButton

        val timeFormatter = DateTimeFormat.forPattern(TIME_FORMAT_PATTERN)
        timeTextView.text = timeFormatter.print(DateTime(recentCall.getDate()))
        durationTextView.text = DateTimeUtils.formatDuration(recentCall.getDuration())

        // Type 0 reads as outgoing and 1 to 3 as incoming; any other value blanks the label, so a
        // reused cell never keeps its previous row's text.
        when (recentCall.getType()) {
            0 -> recentCallTypeTextView.text = R.string.outgoing_call.stringFromRes()
            1, 2, 3 -> recentCallTypeTextView.text = R.string.incoming_call.stringFromRes()
            else -> recentCallTypeTextView.text = ""
        }

        // Types 2 and 3 turn the label red, and every other type sets it back to black, since a
        // reused cell may still be red.
        when (recentCall.getType()) {
            2, 3 -> recentCallTypeTextView.setTextColor(Colors.red1.colorFromRes(mContext))
            else -> recentCallTypeTextView.setTextColor(Colors.black1.colorFromRes(mContext))
        }

        numberTextView.text = recentCall.getDisplayNumber()

        val recording = recentCall.getRecordingPath()
        // isEmpty treats null and "" the same, so either hides the button.
        if (!TextUtils.isEmpty(recording)) {
            recordButton.visibility = View.VISIBLE
            // The click listener is replaced on every bind, so a reused cell opens only its
            // current row's recording; with no listener, taps do nothing.
            recordButton.setOnClickListener {
                mOnCallRecordingClickListener?.let {
                    it.onRecordingClick(recording)
                }
            }
        } else {
            // GONE also hides a button left visible by the cell's previous row.
            recordButton.visibility = View.GONE
        }

        return cell
    }

    interface OnCallRecordingClickListener {
        fun onRecordingClick(recordingPath: String?)
    }

}
