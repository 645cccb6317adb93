/*
 * Fills a ReplyForwardView with a sender line and a preview line, taken from local Realm lookups,
 * for either a reply or a forward. When a message or user is missing locally, it calls the
 * matching callback and leaves that text empty. If either line ends up empty, the view collapses
 * to zero height. The return value reports whether it is shown.
 */
package com.jalnovex.commonappcomponents.main_classes.managers

import android.view.ViewGroup
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.model.chats.MessageType
import com.jalnovex.commonappcomponents.main_classes.realm.MessagesRealm
import com.jalnovex.commonappcomponents.main_classes.realm.UsersRealm
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.ReplyForwardView

class ReplyForwardViewManager {
    enum class ReplyForwardViewMode {
        REPLY, FORWARD
    }
    var lastManagedMode: ReplyForwardViewMode? = null

    fun manage(view: ReplyForwardView?, messageId: Long, forwardUserId: Long, mode: ReplyForwardViewMode, messageRequiredCallback: (() -> Unit)? = null, userRequiredCallback: ((Long) -> Unit)? = null): Boolean {
        // The mode is recorded even when view is null and nothing else happens.
        lastManagedMode = mode
        var needShow = false

        view?.let { replyForwardView ->
            val displayNameForId: (Long) -> String = { userId ->
                var result = ""
                if (userId > 0) {
                    val user = UsersRealm.instance.getUserById(userId)
                    if (user == null) {
                        userRequiredCallback?.invoke(userId)
                    }
                    result = user?.displayName ?: ""
                }
                result
            }

            var bottomText: String? = ""
            var topText: String = ""

            when (mode) {
                ReplyForwardViewMode.REPLY -> {
                    if (messageId > 0) {
                        val message = MessagesRealm.instance.getMessageById(messageId)

                        if (message == null) {
                            messageRequiredCallback?.invoke()
                        }
                        message?.let {
                            topText = displayNameForId(it.userID)

                            // Audio and video messages show a fixed label. Any other attachment
                            // shows the first resource's originalName, and plain messages show
                            // their content.
                            bottomText = if (message.hasAttachments()) {
                                mapOf(
                                    MessageType.audio to R.string.voice_message.stringFromRes(),
                                    MessageType.video to R.string.video_message.stringFromRes()
                                )[message.messageType] ?: message.resources[0]!!.originalName
                            } else {
                                message.content
                            }
                        }
                    }
                }
                ReplyForwardViewMode.FORWARD -> {
                    if (forwardUserId > 0) {
                        topText = R.string.forwarded_message.stringFromRes()
                        // This line is never empty. An unknown forwarder still shows the
                        // "forwarded from" text plus a space, so the view stays visible.
                        bottomText = R.string.forwarded_from.stringFromRes() + ' ' + displayNameForId(forwardUserId)
                    }
                }
            }

            replyForwardView.bottomTextView.text = bottomText
            replyForwardView.topTextView.text = topText
            needShow = !bottomText.isNullOrEmpty() && topText.isNotEmpty()

            // The view is hidden by setting its height to 0 rather than by changing visibility.
            // Reassigning layoutParams makes the new height take effect.
            val fullViewSize = if (needShow) ViewGroup.LayoutParams.WRAP_CONTENT else 0
            val params = replyForwardView.layoutParams
            params.height = fullViewSize
            replyForwardView.layoutParams = params
        }

        return needShow
    }
}
