/*
 * Shows a two-page calls screen (all calls, then missed calls) with a contacts button, an edit
 * toggle and a delete/select-all bar. The edit, select-all and delete handlers each walk every
 * page's adapter and act only on RecentCallsAdapter instances, so the selection state lives in
 * each adapter's groupSelectionsManager. createView must run before onViewCreated, because the
 * controller those handlers use is built there. Pausing the screen marks missed calls as seen and
 * removes the missed-call notification.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.NotificationManagerCompat
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.managers.MissedCallNotificationManager
import com.jalnovex.commonappcomponents.main_classes.realm.ContactsRealm
import com.jalnovex.commonappcomponents.main_classes.realm.RecentCallsEntryRealm
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.RecentCallsAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.base.BasePageListFragment
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.base.BasePagesFragment
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.page_fragments.AllCallsPage
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.page_fragments.MissedCallsPage
import com.jalnovex.commonappcomponents.main_classes.ui.tools.DeleteSelectAllController
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.calls.CallsView
import com.jalnovex.commonappcomponents.main_classes.utils.AppUtils

class CallsFragment : BasePagesFragment() {

    lateinit var deleteSelectAllController: DeleteSelectAllController

    var btnContacts: View? = null

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        mainView = CallsView(requireActivity())
        // Built from the freshly created view; the lateinit field must be set here before
        // onViewCreated's listeners touch it.
        deleteSelectAllController = DeleteSelectAllController(mainView.deleteSelectAllView)
        return mainView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The edit listener flips the controller's current open state and pushes that same flag to
        // every page adapter, so both pages enter or leave editing together.
        if(mainView is CallsView){
            (mainView as CallsView).onContactsClickListener = {
                fragmentsListener!!.openAllContactsFragment(ContactsRealm.ContactsMode.ALL)
            }

            (mainView as CallsView).onEditClickListener = {
                val open = deleteSelectAllController.isOpen.not()
                pages?.forEach {
                    (it.listView.adapter as? RecentCallsAdapter)?.let { rca ->
                        rca.groupSelectionsManager.isEditing = open
                    }
                }
                deleteSelectAllController.open(open)
            }

            // Selects everything on every page, not just the one on screen.
            mainView.deleteSelectAllView.selectAllButton.setOnClickListener {
                pages?.forEach {
                    (it.listView.adapter as? RecentCallsAdapter)?.let { rca ->
                        rca.groupSelectionsManager.selectAll()
                    }
                }
            }

            mainView.deleteSelectAllView.deleteButton.setOnClickListener {
                // Ids are gathered across all pages; the contains check keeps an entry checked on
                // both pages once, e.g. page one {5:true, 7:false} and page two {5:true} give [5].
                val recentCallEntryIdsToDelete : MutableList<Long> = ArrayList()
                pages?.forEach {
                    (it.listView.adapter as? RecentCallsAdapter)?.let { rca ->
                        rca.groupSelectionsManager.checkedItems?.let { cis ->
                            val size = cis.size()
                            if (size > 0) {
                                for (i in 0 until size) {
                                    val key = cis.keyAt(i)
                                    val value = cis[key]
                                    // Only keys mapped to true count, since unchecked entries can
                                    // stay in the map as false.
                                    if(value && !recentCallEntryIdsToDelete.contains(key)) {
                                        recentCallEntryIdsToDelete.add(key)
                                    }
                                }
                            }
                        }
                    }
                }
                // With nothing selected no dialog appears and nothing is deleted.
                if(recentCallEntryIdsToDelete.isNotEmpty()) {
                    AppUtils.getConfirmationDialog(requireActivity(), R.string.are_you_sure.stringFromRes()) {
                        // Runs only after the user confirms; ids are resolved to stored entries,
                        // and each is deleted together with its calls.
                        RecentCallsEntryRealm.getInstance().getRecentCallEntriesWithDates(recentCallEntryIdsToDelete).let { recentCallEntriesToDelete ->
                            if (recentCallEntriesToDelete.isNotEmpty()) {
                                recentCallEntriesToDelete.forEach {
                                    RecentCallsEntryRealm.getInstance().deleteRecentCallEntryWithCalls(it)
                                }
                            }
                        }
                        // Clears selections on every page after deletion so removed ids are not
                        // still counted; the controller is not closed here, so edit mode stays as
                        // it was.
                        pages?.forEach {
                            (it.listView.adapter as? RecentCallsAdapter)?.let { rca ->
                                rca.groupSelectionsManager
                                    ?.checkedItems
                                    ?.clear()
                            }
                        }
                    }.show()
                }
            }
        }
    }

    /**
     * Array order sets page order: all calls first, missed calls second.
     */
    override fun createPages(): Array<BasePageListFragment> {
        return arrayOf(
            AllCallsPage(),
            MissedCallsPage()
        )
    }

    override fun onPause() {
        super.onPause()
        // Runs on every pause, so leaving the screen counts all missed calls as seen.
        RecentCallsEntryRealm.getInstance().allMissedToSeenStatus()
        // Uses MissedCallNotificationManager's id so the matching notification is removed; throws
        // if C.appContext is null.
        NotificationManagerCompat.from(C.appContext!!).cancel(MissedCallNotificationManager.NOTIFICATION_ID)
    }

    companion object {
        private const val TAG = "CallsFragment"
    }
}
