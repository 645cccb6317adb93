/*
 * Builds the contacts list page on top of the shared list fragment. It supplies a ContactsAdapter
 * in quick-dial mode and decides which of a contact's numbers a quick-dial tap calls. It first
 * looks for an app number or the contact's sipNumber. Failing that, it uses the most recently
 * called number from the RecentCall Realm table, and then the first listed number. A plain row tap
 * opens the callee screen by contactId instead, and each subclass picks which contacts appear
 * through contactsFilterMode.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.fragments.base

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView

import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.model.ContactsBookItem
import com.jalnovex.commonappcomponents.main_classes.model.Phone
import com.jalnovex.commonappcomponents.main_classes.model.RecentCall
import com.jalnovex.commonappcomponents.main_classes.realm.ContactsRealm
import com.jalnovex.commonappcomponents.main_classes.realm.dispatcher.RealmDispatcher
import com.jalnovex.commonappcomponents.main_classes.ui.OnFragmentInteractionListener
import com.jalnovex.commonappcomponents.main_classes.ui.activities.VideoCallMode
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.BaseCountListenerAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.ContactsAdapter

import io.realm.Sort

abstract class BaseContactsPage : BasePageListFragment() {

    override fun createAdapter(): BaseCountListenerAdapter {
        return ContactsAdapter(requireActivity(), contactsFilterMode, ContactsAdapter.RightButtonsMode.QUICKDIAL,
                object : ContactsAdapter.OnContactQuickDialClickListener {
                    override fun onContactQuickDialClick(contactsBookItem: ContactsBookItem, decideVideo: Boolean) {
                        contactsBookItem?.let { contact ->
                            val phones = contact.phones?.takeIf { it.isNotEmpty() } ?: return@let
                            var callPhone : Phone? = null
                            val myPhone = contact.sipNumber

                            // Phones are checked in list order and the first hit wins, so an
                            // earlier sipNumber match beats a later app number. For phones [A
                            // matching sipNumber, B app number], A is called.
                            for (phone in phones) {
                                if (phone.isZvonilkaNumber()) {
                                    callPhone = phone
                                    break
                                }
                                else if (!TextUtils.isEmpty(myPhone)) {
                                    if (myPhone == phone.number) {
                                        callPhone = phone
                                        break
                                    }
                                }
                            }

                            if (callPhone != null) {
                                // Only this path forwards the video choice; the two fallback calls
                                // below pass no video mode argument.
                                fragmentsListener!!.onUserCallEnvoked(callPhone.number ?: "", callPhone.getDisplayNumber() ?: "", "", contact.contactId, if (decideVideo) VideoCallMode.DECIDE_VIDEO else VideoCallMode.NO_VIDEO)
                            }
                            else {
                                // No app number: call the contact's most recently used number
                                val realm = RealmDispatcher.getRealmInstance()
                                // This query is only reached when no phone is an app number and
                                // none matches sipNumber.
                                val realmQuery = realm.where(RecentCall::class.java)

                                // Each number is joined with or(), so for three phones the query
                                // becomes phoneNumber == p0 OR p1 OR p2.
                                for (i in phones.indices) {
                                    if (i != 0) {
                                        realmQuery.or()
                                    }
                                    realmQuery.equalTo("phoneNumber", phones[i].number)
                                }

                                // Newest-first order makes results[0] the latest recorded call to
                                // any of this contact's numbers.
                                val results = realmQuery.findAll().sort("date", Sort.DESCENDING)

                                if (results.size > 0) {
                                    fragmentsListener!!.onUserCallEnvoked(results[0]!!.getPhoneNumber() ?: "", results[0]!!.getDisplayNumber() ?: "", "", contact.contactId)
                                }
                                else {
                                    // With no call history for any of these numbers, the first
                                    // listed number is called.
                                    val first = phones[0]
                                    fragmentsListener!!.onUserCallEnvoked(first.number ?: "", first.getDisplayNumber() ?: "", "", contact.contactId)
                                }
                            }
                        }
                    }
                })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only ContactsBookItem rows react, and the callee fragment is opened with the contact id
        // alone.
        listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, positon, id ->
            val item = adapter!!.getItem(positon)
            if (item is ContactsBookItem) {
                fragmentsListener!!.openCalleeFragment(null, null, item.contactId)
            }
        }
    }

    override val emptyListMessageResource: Int get() {
        return R.string.empty_list_contacts_message
    }

    /**
     * This mode is handed to the adapter when it is built and decides which contacts the list
     * shows.
     */
    protected abstract val contactsFilterMode: ContactsRealm.ContactsMode

}
