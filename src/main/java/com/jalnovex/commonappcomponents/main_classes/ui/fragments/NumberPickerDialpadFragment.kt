/*
 * Dialpad screen for picking a number: digits typed on DialerView become the search match of a
 * list built from all ContactsRealm contacts, with any plus signs removed. The list stays
 * invisible while the typed number is empty. A tap on a row goes to handleContactClick, and a
 * row's quick-dial button picks its number directly. Closing the dialer picks the typed text. The
 * call-press, long-press and text-tap callbacks do nothing.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalnovex.commonappcomponents.main_classes.realm.ContactsRealm
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.SearchByPhoneListAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.base.BaseNumberPickingFragment
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.dialer.DialerView
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.number_picker_dialer.NumberPickerDialerView

class NumberPickerDialpadFragment : BaseNumberPickingFragment(),
        DialerView.DialerListener, SearchByPhoneListAdapter.OnQuickDialClickListener {

    lateinit var mainView: NumberPickerDialerView
    /**
     * Created in onViewCreated; its searchMatch is replaced on every dialer change.
     */
    private var adapter: SearchByPhoneListAdapter? = null


    val dialer: DialerView
        get() = mainView.dialer


    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        mainView = NumberPickerDialerView(activity!!)
        baseMainView = mainView
        return mainView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialer.listener = this
        adapter = SearchByPhoneListAdapter(ContactsRealm.instance.contacts, activity!!, this, rightButtonsMode!!)
        listView.adapter = adapter
        // Hidden until the first digit is typed.
        listView.visibility = View.INVISIBLE
        listView.setOnItemClickListener { parent, view, position, id ->
            val contact = adapter!!.getItem(position)
            if (contact != null) {
                handleContactClick(contact, null)
            }
        }
    }

    override fun onDialerNumberChanged(newNumber: String) {
        // Visibility depends on the length of the callback argument, while the search match is
        // read from dialer.currentText.
        val numberLength = newNumber.length

        val number = dialer.currentText
        // The pattern removes every literal plus sign, so "+4420" becomes "4420", and text without
        // a plus is passed through unchanged.
        adapter!!.searchMatch = if (number.contains("+")) number.replace("\\+".toRegex(), "") else number

        if (numberLength == 0) {
            listView.visibility = View.INVISIBLE
        } else {
            listView.visibility = View.VISIBLE
        }
    }

    override fun onDialerCallLongPressed(number: String) {

    }

    override fun onDialerCallPressed(number: String) {

    }

    override fun onDialerClosePressed() {
        val currentNumber = dialer.currentText
        val parentActivity = activity
        // Nothing is picked once the activity is finishing or destroyed, or when no number has
        // been typed.
        if (!parentActivity!!.isFinishing && !parentActivity.isDestroyed) {
            if (currentNumber.length > 0
            ) {
                listener!!.onNumberPicked(currentNumber, currentNumber, -1)
            }
        }
    }

    override fun onDialerTappedOnText() {

    }

    override fun onQuickDialClick(number: String?, displayNumber: String?, contactId: Long) {
        // A row matched through T9 carries no number: its button acts as a tap on the row.
        if (number == null) ContactsRealm.instance.getContactById(contactId)?.let { handleContactClick(it, null) }
        else listener!!.onNumberPicked(number, displayNumber, contactId)
    }

}
