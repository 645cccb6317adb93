/*
 * Recent-calls list page. It backs its list with a RecentCallsAdapter filtered by the subclass's
 * FilterMode. A tap on a row opens the callee screen for that entry. A long press offers copying
 * the number or deleting the entry. The adapter's quick-dial button starts a call through
 * fragmentsListener.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.fragments.base

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View

import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.model.RecentCallEntry
import com.jalnovex.commonappcomponents.main_classes.realm.RecentCallsEntryRealm
import com.jalnovex.commonappcomponents.main_classes.ui.activities.VideoCallMode
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.BaseCountListenerAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.RecentCallsAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.tools.OptionsMenuController

abstract class BaseRecentCallsPage : BasePageListFragment() {

    override val emptyListMessageResource: Int
        get() = R.string.empty_list_calls_message

    /**
     * Subclasses must return a non-null mode, because createAdapter asserts it with !!.
     */
    protected abstract fun getFilterMode(): RecentCallsEntryRealm.FilterMode?

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        listView.setOnItemClickListener { parent, view, position, id ->
            val item = adapter!!.getItem(position)
            // Rows that are not RecentCallEntry are ignored.
            if (item is RecentCallEntry) {
                val recentCallEntry = item
                // Passes the last called number, its display form and the contact id.
                fragmentsListener!!.openCalleeFragment(
                    recentCallEntry.getLastCalledNumber(),
                    recentCallEntry.getLastCalledDisplayNumber(),
                    // -1 when the entry has no associated contact
                    if (recentCallEntry.getAssociatedContact() != null) (if (item is RecentCallEntry) item else null)?.getAssociatedContact()?.contactId ?: -1 else -1
                )
            }
        }

        // Each option re-reads the entry at the captured position when it is chosen.
        listView.setOnItemLongClickListener { parent, view, position, id ->
            val items = arrayOf(
                OptionsMenuController.OptionsItem(R.string.copy.stringFromRes()) {
                    val entry = adapter!!.getItem(position) as RecentCallEntry
                    val clipboard =
                        requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // The phone number is used as both the clip label and the clip text.
                    val clip = ClipData.newPlainText(
                        entry.getLastCalledNumber(),
                        entry.getLastCalledNumber()
                    )
                    clipboard.setPrimaryClip(clip)
                },
                OptionsMenuController.OptionsItem(R.string.delete.stringFromRes(), true) {
                    val item = adapter!!.getItem(position) as RecentCallEntry
                    // Removes the entry together with its call records from the Realm store.
                    RecentCallsEntryRealm.getInstance().deleteRecentCallEntryWithCalls(item)
                }
            )

            OptionsMenuController(requireActivity(), items).show()

            // Returning true consumes the long press, so the tap listener does not also fire.
            true
        }
    }

    override fun createAdapter(): BaseCountListenerAdapter {
        return RecentCallsAdapter(
            requireActivity(),
            getFilterMode()!!,
            true, object : RecentCallsAdapter.OnRecentCallsQuickDialClicklListener {
                override fun onRecentCallQuickDialClick(
                    calledNumber: String?,
                    displayNumber: String?,
                    sipDisplayName: String?,
                    contactId: Long,
                    decideVideo: Boolean
                ) {
                    // Null strings become "", and decideVideo selects DECIDE_VIDEO instead of
                    // NO_VIDEO.
                    fragmentsListener!!.onUserCallEnvoked(calledNumber ?: "", displayNumber ?: "", sipDisplayName ?: "", contactId, if (decideVideo) VideoCallMode.DECIDE_VIDEO else VideoCallMode.NO_VIDEO)
                }
            })
    }
}
