/*
 * Copies a message to the clipboard as plain text: its content, or the original name of its first
 * attachment.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.jalnovex.commonappcomponents.main_classes.model.chats.Message

internal class OneChatMessageLongClickCopy(private val message: Message, private val activity: OneChatActivity) : Function0<Unit> {
    override operator fun invoke() {
        // An invalid message is skipped before any of its fields are read.
        if (!message.isValid) return
        // For a message with attachments, the name of the first resource is copied in place of
        // content; !! throws if that first entry is null.
        val finalMessageContent = if (message.hasAttachments()) message.resources[0]!!.originalName else message.content
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(finalMessageContent, finalMessageContent)
        clipboard.setPrimaryClip(clip)
    }
}
