package com.jalnovex.commonappcomponents.main_classes.ui.activities

/**
 * Callback that, whatever result it gets, stores null for messageId in the activity's
 * requestingMessages.
 */
internal class OneChatReplyForwardRemove(private val activity: OneChatActivity, private val messageId: Long) : Function1<Any?, Unit> {
    override operator fun invoke(result: Any?) {
        activity.requestingMessages.put(messageId, null)
    }
}
