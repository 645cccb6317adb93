/*
 * Configures received emoji-only messages by reusing IncomingTextCell with enlarged text and
 * tagging it TYPE_INCOMING_EMOJI_TEXT. It names the incoming emoji placeholder string, while
 * backgrounds and margins come from EmojiCellConfigurator.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.text.emoji

import android.app.Activity
import android.util.TypedValue
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.MessagesListAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.IncomingConfigurator
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.BaseChatCellProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.real_cells.IncomingTextCell

/**
 * Accepts only an IncomingConfigurator, which the base receives as its
 * IncomingOutoingConfigurator.
 */
class IncomingEmojiCellConfigurator(
    activity: Activity,
    incomingCongigurator: IncomingConfigurator,
    replyMessageEventsListener: MessagesListAdapter.OnForwardReplyMessageEventsListener?,
    onUserInfoRequiredListener: MessagesListAdapter.OnUserInfoRequiredListener?
) : EmojiCellConfigurator(
    activity,
    incomingCongigurator,
    replyMessageEventsListener,
    onUserInfoRequiredListener
) {

    override fun createRealCell(): BaseChatCellProtocol {
        return IncomingTextCell(activity).apply {
            // The size is given in scaled-pixel units, so 50 sp also follows the user's font scale
            // setting.
            messageTextView.setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                50.0f
            )
            // This type differs from TYPE_INCOMING_TEXT, which the plain incoming text
            // configurator assigns to the same cell class.
            type = MessagesListAdapter.TYPE_INCOMING_EMOJI_TEXT
        }
    }

    override fun getTextPlaceholder(): Int {
        return R.string.message_placeholder_emoji
    }
}
