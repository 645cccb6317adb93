/*
 * Shows support tickets from a mutable list, with each cell giving the subject, localized status
 * and last-update time. A caller can swap in a changed ticket by matching its id.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.adapters

import android.view.View
import android.view.ViewGroup
import com.jalnovex.commonappcomponents.main_classes.model.SupportTicket
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.SupportTicketCell
import com.jalnovex.commonappcomponents.main_classes.utils.DateTimeUtils
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

 class SupportTicketsAdapter(var items: MutableList<SupportTicket>) : BaseCountListenerAdapter() {

    override fun getItemId(position: Int): Long  = position.toLong()

    override fun getCount(): Int  = items.size

    override fun getItem(position: Int): Any = items[position]


    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {

        var view = convertView as? SupportTicketCell

        if (view == null) {
            view = SupportTicketCell(parent!!.context)
        }

        val item = items[position]
        view.subjectTextView.text = item.subject
        view.statusValueTextView.text = item.localizedStatus
        // dateUpdated is parsed with a fixed input pattern and printed again in a shorter display
        // pattern; a new formatter is built on each bind.
        val date = DateTimeUtils.parseDateWithNoLocale(item.dateUpdated, "yyyy-MM-dd HH:mm:ss")
        val formatter = DateTimeFormat.forPattern("dd.MM.YY HH:mm")
        val dateString = formatter.print(DateTime(date))
        view.timeTextView.text = dateString

        return view
    }

    /**
     * Replaces only the first ticket with the same id and refreshes the list. If no id matches,
     * the list and the views stay as they were.
     */
    fun updateTicket(ticket: SupportTicket) {
        items.forEachIndexed { index, supportTicket ->
            if (supportTicket.id == ticket.id) {
                items[index] = ticket
                notifyDataSetChanged()
                return
            }
        }
    }

}
