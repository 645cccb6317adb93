/*
 * Checks that MessagesSyncManager fetches the page past the oldest loaded message only once, even
 * when that message is reported visible three times.
 */
package com.jalnovex.commonappcomponents.main_classes.chat

import com.jalnovex.commonappcomponents.main_classes.chat.requests.message.MessagePageRequest
import com.jalnovex.commonappcomponents.main_classes.realm.MessagesRealm
import com.jalnovex.commonappcomponents.main_classes.realm.SourcesRealm
import com.jalnovex.commonappcomponents.main_classes.ui.activities.ChatRun
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.ixrobex.alexangan.zvonilka.waitFor

@RunWith(RobolectricTestRunner::class)
class MessagesSyncManagerTest {
    private lateinit var run: ChatRun

    @Before
    fun start() {
        run = ChatRun()
    }

    @After
    fun stop() = run.stop()

    @Test
    fun pagingAsksOnceForThePageBeyondTheOldestAndStopsThere() {
        val sourceId = run.group("team", 3)
        ChatRun.connect()
        // After connecting, the source is stored with a single message, so older ones remain to be
        // paged in; after the fetch there are four.
        waitFor { SourcesRealm.instance.getSourceById(sourceId) != null && MessagesRealm.instance.getMessages(sourceId).size == 1 }
        val sync = MessagesSyncManager.getInstanceForSourceId(sourceId)
        var lastPageRequests = 0
        // Counts each start of a last-page request.
        sync.mOnLastPageUpdateListener = object : MessagePageRequest.OnLastPageUpdateListener {
            override fun onStartLastPageUpdate() { lastPageRequests++ }
            override fun onEndLastPageUpdate() {}
        }
        repeat(3) {
            val messages = MessagesRealm.instance.getMessages(sourceId, true, false)
            // Reports the last message of the list as visible at the last index; the first pass
            // starts the page request, and the later passes must not.
            sync.updateVisibleIds(mutableListOf(MessagesSyncManager.VisibleIdItem(messages.last()!!.id, messages.size - 1)), true)
            waitFor { lastPageRequests > 0 && MessagesRealm.instance.getMessages(sourceId).size == 4 }
            // Gives ChatRun time to handle anything a repeated request would bring before the next
            // pass.
            repeat(30) { ChatRun.idle(); Thread.sleep(10) }
        }
        assertEquals(1, lastPageRequests)
    }
}
