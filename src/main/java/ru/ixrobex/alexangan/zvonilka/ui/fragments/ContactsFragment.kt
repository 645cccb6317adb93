/*
 * Contacts screen with two pages, all contacts and registered contacts, which it supplies to the
 * base pages fragment through createPages. createView assigns the inherited mainView as a
 * ContactsView. onViewCreated then wires that view's back button to the activity's back press.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jalnovex.commonappcomponents.main_classes.ui.fragments.base.BasePageListFragment
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.base.BasePagesFragment
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.page_fragments.AllContactsPage
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.page_fragments.RegisteredContactsPage
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.contacts.ContactsView

class ContactsFragment : BasePagesFragment() {

    override fun createPages(): Array<BasePageListFragment> {
        return arrayOf(AllContactsPage(), RegisteredContactsPage())
    }

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        mainView = ContactsView(activity!!)

        return mainView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The back button is wired only if mainView is still a ContactsView.
        if (mainView is ContactsView) {
            (mainView as ContactsView).onBackClickListener = { activity!!.onBackPressed() }
        }
    }
}
