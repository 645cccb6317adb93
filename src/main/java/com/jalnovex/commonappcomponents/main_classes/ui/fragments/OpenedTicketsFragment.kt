/*
 * Support-ticket page built on BasePageListFragment, which owns the list and views. This class
 * supplies an empty ticket adapter, hides the text view and share button, and sets the page title
 * and empty-list message from resources.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.fragments

import android.os.Bundle
import android.view.View
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.BaseCountListenerAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.SupportTicketsAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.base.BasePageListFragment

class OpenedTicketsFragment : BasePageListFragment() {
    override fun createAdapter(): BaseCountListenerAdapter {
        // The adapter starts with no tickets.
        return SupportTicketsAdapter(ArrayList())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        textView.visibility = View.GONE
        shareButton.visibility = View.GONE


    }

    override val emptyListMessageResource: Int get() {
        return R.string.support
    }

    override val pageTitle: String get() {
        return R.string.open.stringFromRes()
    }
}
