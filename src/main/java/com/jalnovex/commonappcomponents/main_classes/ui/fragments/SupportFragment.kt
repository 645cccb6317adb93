/*
 * Shows support tickets on a SupportView, split into an opened page and a closed page, and starts
 * activities to create or open a ticket. setTickets gives each page a new SupportTicketsAdapter
 * over its share of the tickets and makes item clicks open OneTicketActivity. onActivityResult
 * tells the two launches apart by request code. A newly created ticket is posted to
 * fragmentsListener on the app handler, and a returned ticket is pushed into every page's adapter.
 * Both setTickets and that update path dereference pages, which BasePagesFragment must have filled
 * beforehand.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.model.SupportTicket
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.ui.activities.AddSupportTicketActivity
import com.jalnovex.commonappcomponents.main_classes.ui.activities.OneTicketActivity
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.SupportTicketsAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.base.BasePageListFragment
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.base.BasePagesFragment
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.support.SupportView

class SupportFragment : BasePagesFragment() {
    companion object{
        /**
         * These codes let onActivityResult tell the two launches apart.
         */
        const val NEW_TICKET_REQUEST = 10
        const val ONE_TICKET_OPEN_REQUEST = 11
    }

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        this.mainView = SupportView(requireActivity())

        return mainView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (mainView as SupportView).backClickListener = {
            requireActivity().onBackPressed()
        }
        (mainView as SupportView).addClickListener = {
            if (UserStore.instance.companyDomain.isNotEmpty()) {
                // Reached only when UserStore has a non-empty company domain. Otherwise the add
                // tap does nothing.
                val intent = Intent(requireActivity(), AddSupportTicketActivity::class.java)
                startActivityForResult(intent, NEW_TICKET_REQUEST)
            }
        }
    }

    override fun createPages(): Array<BasePageListFragment> {
        // setTickets matches pages by their type, not by their position in this array.
        return arrayOf(
            OpenedTicketsFragment(),
            ClosedTicketsFragment()
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(requestCode == NEW_TICKET_REQUEST && resultCode == Activity.RESULT_OK){
            // The as? cast yields null when the extra is missing or of another type, and then
            // nothing is posted.
            val ticket = data?.getSerializableExtra("support-ticket-result") as? SupportTicket
            ticket?.let {
                // The callback is queued on the app handler rather than run inline. If
                // C.appHandler is null, nothing is delivered.
                C.appHandler?.post {
                    fragmentsListener?.onUserNewSupportTicketCreated(it)
                }
            }
        }else if(requestCode == ONE_TICKET_OPEN_REQUEST && resultCode == Activity.RESULT_OK){
            // The updated ticket comes back under "ticket" and is pushed into the adapter of
            // every page's list. pages must already be set.
            val ticketId = data?.getSerializableExtra("ticket") as? SupportTicket
            ticketId?.let {
                for(page in pages!!){
                    (page.listView.adapter as SupportTicketsAdapter).updateTicket(it)
                }
            }
        }
    }

    fun setTickets(tickets: Array<SupportTicket>) {
        // Осталяем только открытые и закрытые тикеты
        val filteredTickets = tickets.filter {
            it.status != "trash"
        }

        for (page in pages!!) {
            // Example: statuses open, closed, trash and pending become open, closed and pending
            // after the first filter. The closed page then gets closed, and the opened page gets
            // open and pending.
            val pageTickets = filteredTickets.filter {
                (it.status == "closed" && page is ClosedTicketsFragment)
                        || (it.status != "closed" && page is OpenedTicketsFragment)
            }.toMutableList()
            // Each call replaces the page's adapter and click listener, so tickets from an earlier
            // call are not kept.
            val adapter = SupportTicketsAdapter(pageTickets)
            page.listView.adapter = adapter
            // The clicked position indexes pageTickets, the same list this page's adapter was
            // built from.
            page.listView.setOnItemClickListener { _, _, position, _ ->
                val ticket = pageTickets[position]
                val intent = Intent(requireActivity(), OneTicketActivity::class.java).apply{
                    putExtra("ticket", ticket)
                }
                startActivityForResult(intent, ONE_TICKET_OPEN_REQUEST)
            }
        }
    }
}
