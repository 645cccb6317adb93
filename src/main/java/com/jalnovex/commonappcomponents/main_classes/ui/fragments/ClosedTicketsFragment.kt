/*
 * A support-ticket page titled "closed" that starts with an empty SupportTicketsAdapter and uses
 * the support string as its empty-list message.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.fragments

import android.os.Bundle
import android.view.View
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.BaseCountListenerAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.SupportTicketsAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.base.BasePageListFragment

class ClosedTicketsFragment : BasePageListFragment() {

    override fun createAdapter(): BaseCountListenerAdapter {
        return SupportTicketsAdapter(ArrayList())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The base page's text view and share button are hidden after the base setup has run, so
        // this page shows only the list.
        textView.visibility = View.GONE
        shareButton.visibility = View.GONE
    }

    override val emptyListMessageResource: Int
        get() = R.string.support

    override val pageTitle: String
        get() = R.string.closed.stringFromRes()
}
