package com.jalnovex.commonappcomponents.main_classes.ui.fragments.page_fragments

import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.realm.SourcesRealm
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.BaseCountListenerAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.ChatListAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.base.BaseChatsPage

/**
 * Uses the same ALL chat filter as AllChatsPage, with the sources-only flag taken from the fragment
 * arguments, and passes true as the fourth.
 */
class TasksPage : BaseChatsPage() {

    override val pageTitle: String get() {
        return R.string.tasks.stringFromRes()
    }

    override fun createAdapter(): BaseCountListenerAdapter {
        return ChatListAdapter(activity!!, SourcesRealm.ChatsFilterMode.ALL, arguments!!.getBoolean("show-sources-only", false), true)

    }
}
