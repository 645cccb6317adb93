/*
 * Displays voicemails in a list with an optional case-insensitive name filter. The adapter keeps
 * the full array in allVms and the filtered array in vmsToShow, and every adapter method reads the
 * filtered array. Setting searchMatch rebuilds vmsToShow and notifies the list. updateVms also
 * goes through that setter, so new data is filtered the same way. getView fills a
 * CallRecordingCell with time, duration and name, and shows a date header above the first row of
 * each day.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.adapters

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.model.VoicemailMessage
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.CallRecordingCell
import com.jalnovex.commonappcomponents.main_classes.utils.DateTimeUtils
import com.jalnovex.commonappcomponents.main_classes.utils.Utils

import java.util.Calendar
import java.util.Date

class VoicemailsAdapter(private var allVms: Array<VoicemailMessage>) : BaseCountListenerAdapter() {

    /**
     * This is the array that count, item and view lookups use. It starts as the full list and only
     * the searchMatch setter replaces it.
     */
    private var vmsToShow: Array<VoicemailMessage> = allVms

    fun updateVms(vms: Array<VoicemailMessage>) {
        allVms = vms
        // Re-apply the current filter to the new list
        searchMatch = searchMatch
    }

    override fun getCount(): Int {
        return vmsToShow.size
    }

    override fun getItem(position: Int): VoicemailMessage {
        return vmsToShow[position]
    }

    override fun getItemId(position: Int): Long {
        // The id is the position in the filtered list, so the same id can refer to a different
        // voicemail after the filter changes.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled view is reused only if it is a CallRecordingCell. Otherwise a new cell is
        // built from the parent's context, which requires parent to be non-null.
        val callRecordingCell = convertView as? CallRecordingCell ?: CallRecordingCell(parent!!.context)

        val nameTextView = callRecordingCell.recNameTextView
        val durationTextView = callRecordingCell.durationTextView
        val timeTextView = callRecordingCell.timeTextView
        val dateTextView = callRecordingCell.dateTextView

        val current = this.getItem(position)
        val name = this.getVmName(current)
        val currentNameString = name.lowercase()

        val dateTextViewLayoutParams = dateTextView.layoutParams as LinearLayout.LayoutParams

        if (this.isCurrentDateVisible(position)) {
            dateTextViewLayoutParams.height = 40.dpToPx()
            dateTextView.text = DateTimeUtils.getTimeStringForMessageHeader(current.createdDate)
        } else {
            dateTextViewLayoutParams.height = 15.dpToPx()
            dateTextView.text = ""
        }

        dateTextView.layoutParams = dateTextViewLayoutParams

        timeTextView.text = DateTimeUtils.getTimeStringForMessage(current.createdDate)

        // message_len is parsed as whole seconds and converted to milliseconds, for example "42"
        // becomes 42000. A value that does not parse is shown as zero.
        durationTextView.text = DateTimeUtils.formatDuration((current.message_len.toLongOrNull() ?: 0L) * 1000)

        val sm = searchMatch
        if (!TextUtils.isEmpty(sm)) {
            // The name is highlighted only when it contains the query, ignoring case. Any other
            // name is shown plain.
            if (currentNameString.isNotEmpty() && currentNameString.contains(sm!!.lowercase())) {
                nameTextView.text = Utils.makeColoredString(name, searchMatch!!)
            } else {
                nameTextView.text = name
            }
        } else {
            nameTextView.text = name
        }

        return callRecordingCell
    }

    /**
     * The check compares against the previous row of the filtered list, so a header appears on the
     * first row of each day. For example, rows dated Mon, Mon, Tue show headers at positions 0 and
     * 2.
     */
    private fun isCurrentDateVisible(position: Int): Boolean {
        if (position == 0) {
            return true
        }

        if (position > 0) {
            return !areDatesSameDay(
                Date(this.getItem(position).createdDate),
                Date(this.getItem(position - 1).createdDate),
            )
        }
        // Only negative positions reach this line.
        return false
    }

    private fun areDatesSameDay(date1: Date, date2: Date): Boolean {
        val calendar1: Calendar = Calendar.getInstance()
        calendar1.time = date1

        val calendar2: Calendar = Calendar.getInstance()
        calendar2.time = date2

        // Two times count as the same day when both the year and the day of the year match in the
        // Calendar's default zone.
        return calendar1[Calendar.YEAR] == calendar2[Calendar.YEAR] &&
            calendar1[Calendar.DAY_OF_YEAR] == calendar2[Calendar.DAY_OF_YEAR]
    }

    fun getVmName(vm: VoicemailMessage): String {
        // The number is used when the caller name is empty or just repeats the number.
        return if (vm.cid_name == vm.cid_number || vm.cid_name.isEmpty()) vm.cid_number else vm.cid_name
    }

    override var searchMatch: String?
        get() = super.searchMatch
        set(value) {
            // The query is stored in lowercase, and a null query is stored as an empty string. An
            // empty query shows every voicemail.
            super.searchMatch = value?.lowercase() ?: ""
            if (searchMatch!!.isEmpty()) {
                vmsToShow = allVms
            } else {
                val vms = ArrayList<VoicemailMessage>()
                for (vm in allVms) {
                    val name = getVmName(vm)
                    val nameLC = name.lowercase()
                    // Matching uses the same display name as getVmName, so a contact with no name
                    // is matched by their number.
                    if (nameLC.contains(searchMatch!!.lowercase())) {
                        vms.add(vm)
                    }
                }
                vmsToShow = vms.toTypedArray()
            }

            this.notifyDataSetChanged()
        }
}
