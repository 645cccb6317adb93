package com.jalnovex.commonappcomponents.main_classes.managers

import com.jalnovex.commonappcomponents.main_classes.events.BadjesChangeEvent
import com.jalnovex.commonappcomponents.main_classes.model.RecentCall
import com.jalnovex.commonappcomponents.main_classes.model.chats.Source
import com.jalnovex.commonappcomponents.main_classes.realm.dispatcher.RealmDispatcher
import io.realm.RealmResults
import org.greenrobot.eventbus.EventBus

/**
 * The counts behind the badges: unread chat messages and unseen missed calls (followed in the
 * store from init on) and unread voicemails (as the last push or SIP indicator told). Each change posts a
 * BadjesChangeEvent.
 */
class BadjesManager private constructor() {
    var unreadMessagesCount = 0
        private set
    var missedCallsCount = 0
        private set
    var lastUnreadVoicemailCount = 0
        private set

    // Held so that their change listeners stay registered.
    private var unreadSources: RealmResults<Source>? = null
    private var missedCalls: RealmResults<RecentCall>? = null

    private fun start() {
        val realm = RealmDispatcher.getRealmInstance()
        unreadSources = realm.where(Source::class.java).greaterThan("lastUnreadCount", 0).findAll().apply {
            addChangeListener { _, _ -> recount() }
        }
        missedCalls = realm.where(RecentCall::class.java).equalTo("type", RecentCall.TYPE_MISSED).findAll().apply {
            addChangeListener { _, _ -> recount() }
        }
        recount()
    }

    private fun recount() {
        val messages = unreadSources?.sumOf { it.lastUnreadCount } ?: 0
        val calls = missedCalls?.size ?: 0
        if (messages != unreadMessagesCount || calls != missedCallsCount) {
            unreadMessagesCount = messages
            missedCallsCount = calls
            post()
        }
    }

    fun setUnreadVoicemailCountAndMaybeNotify(count: Int) {
        if (count != lastUnreadVoicemailCount) {
            lastUnreadVoicemailCount = count
            post()
        }
    }

    private fun post() {
        EventBus.getDefault().post(BadjesChangeEvent(missedCallsCount, unreadMessagesCount, lastUnreadVoicemailCount))
    }

    companion object {
        val instance = BadjesManager()

        fun init() {
            instance.start()
        }
    }
}
