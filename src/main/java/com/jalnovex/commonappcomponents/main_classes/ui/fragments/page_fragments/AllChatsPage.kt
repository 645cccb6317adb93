/*
 * Chat-list page that shows every chat. It builds a ChatListAdapter with the ALL chat filter and
 * takes the page title from the shared "all" string resource.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.fragments.page_fragments

import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.realm.SourcesRealm
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.BaseCountListenerAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.ChatListAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.base.BaseChatsPage

class AllChatsPage : BaseChatsPage() {
    override val pageTitle: String get() {
        return R.string.all.stringFromRes()
    }

    override fun createAdapter(): BaseCountListenerAdapter {
        // The fragment must be attached to an activity and must have an arguments bundle, because
        // `!!` throws on null. A missing "show-sources-only" key reads as false.
        return ChatListAdapter(activity!!, SourcesRealm.ChatsFilterMode.ALL, arguments!!.getBoolean("show-sources-only", false))
    }
}
