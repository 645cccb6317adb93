/*
 * Base class for a single list page. It builds a PageView, installs the adapter that a subclass
 * supplies, and shows or hides an empty-list panel with an invite-sharing button based on the
 * adapter's count callbacks. It registers itself with OnlineStateManager in createView and
 * unregisters in onDestroy. On each online-state change it refreshes the list rows, but only while
 * not in the background. Search text reaches the adapter through searchMatch.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.fragments.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.TextView

import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Constants
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.managers.OnlineStateManager
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.BaseCountListenerAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.tools.SearchMatchSetter
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.PageView

abstract class BasePageListFragment : BaseAppBrowseFragment(), BaseCountListenerAdapter.OnCountChangedListener,
    SearchMatchSetter, OnlineStateManager.OnlineStateProtocol {

    /**
     * Assigned in createView, so every view getter below is usable only after createView has run.
     */
    private lateinit var mainView: PageView

    var adapter: BaseCountListenerAdapter? = null

    val shareButton: View
        get() = mainView.shareButton

    /**
     * The panel that onCountChanged shows or hides.
     */
    val emptyListMessageHolder: LinearLayout
        get() = mainView.shareControlHolder

    val listView: ListView
        get() = mainView.listView

    val textView: TextView
        get() = mainView.tvMessage

    protected abstract val emptyListMessageResource: Int

    abstract val pageTitle: String?

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View? {
        // Requires an attached activity, because activity!! throws when the fragment is detached.
        mainView = PageView(activity!!)

        // The contains check stops the same fragment from being registered twice if createView
        // runs again for a recreated view.
        if (!OnlineStateManager.callbacks.contains(this)) OnlineStateManager.callbacks.add(this)

        return mainView
    }

    protected abstract fun createAdapter(): BaseCountListenerAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = createAdapter()
        listView.adapter = adapter
        // The listener is attached before manageCount is called, so any count reported by that
        // call reaches onCountChanged.
        adapter!!.setOnCountChangedListener(this)

        adapter!!.manageCount()

        // The message text comes from the subclass's emptyListMessageResource.
        textView.setText(emptyListMessageResource)

        shareButton.setOnClickListener {
            // Fills the invite_text format with the app name, the current SIP user and the
            // download link, in that order.
            val inviteText = String.format(
                R.string.invite_text.stringFromRes(),
                Constants.appName,
                UserStore.instance.sipUser,
                Constants.appLinkDownload
            )

            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_TEXT, inviteText)
            // A null chooser title leaves the chooser dialog without a custom heading.
            startActivity(Intent.createChooser(shareIntent, null))
        }
    }

    // The match is only stored once an adapter exists to receive it
    override var searchMatch: String? = null
        set(value) {
            adapter?.apply {
                searchMatch = value
                field = value
            }
        }

    override fun onCountChanged(newSize: Int) {
        // The panel shows only for a truly empty list. A count of 0 with an empty search shows it,
        // while a count of 0 for the search "ab" hides it, so an empty search result does not look
        // like an empty list.
        if (newSize == 0 && TextUtils.isEmpty(adapter!!.searchMatch)) {
            emptyListMessageHolder.visibility = View.VISIBLE
        } else {
            emptyListMessageHolder.visibility = View.GONE
        }
    }

    override fun onlineStateManagerStatesChanged() {
        if (!inBackground) {
            // This local adapter shadows the field and is read back from the ListView. Only
            // BaseAdapter instances can be told to redraw.
            val adapter = listView?.adapter
            if (adapter is BaseAdapter) adapter.notifyDataSetChanged()
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes on return to the foreground, which catches state changes skipped while
        // inBackground was true.
        onlineStateManagerStatesChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        OnlineStateManager.callbacks.remove(this)
    }
}
