/*
 * Serves as the shared base for the emoji-only text cells, reusing TextCellConfigurator but
 * passing null for the text click listener. It installs one RoundedBackground into all four
 * background slots, so incoming, outgoing, first and follow-up messages get the same background,
 * and it turns off the content-derived margin. Subclasses still supply createRealCell and
 * getTextPlaceholder.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.text.emoji

import android.app.Activity
import android.view.ViewGroup
import com.jalnovex.commonappcomponents.main_classes.model.chats.Message
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.MessagesListAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.BaseChatCellConfigurator
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.IncomingOutoingConfigurator
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.text.TextCellConfigurator
import com.jalnovex.commonappcomponents.main_classes.ui.tools.RoundedBackground

/**
 * Unlike the plain text configurators, the activity and configurator parameters here are non-null
 * types.
 */
abstract class EmojiCellConfigurator(
    activity: Activity,
    incomingOutgoingCongigurator: IncomingOutoingConfigurator,
    replyMessageEventsListener: MessagesListAdapter.OnForwardReplyMessageEventsListener?,
    onUserInfoRequiredListener: MessagesListAdapter.OnUserInfoRequiredListener?
) : TextCellConfigurator(
    activity,
    null,
    incomingOutgoingCongigurator,
    replyMessageEventsListener,
    onUserInfoRequiredListener
) {
    /**
     * Created once per configurator and assigned to every slot, so all four slots reference this
     * same object.
     */
    private val drawable = RoundedBackground()

    override fun initializeBackgrounds(viewHolder: BaseChatCellConfigurator.BackgroundsHolder) {
        viewHolder.apply {
            firstMessageBackgroundIncoming = drawable
            nextFromSameMessageBackgroundIncoming = drawable
            firstMessageBackgroundOutgoing = drawable
            nextFromSameMessageBackgroundOutgoing = drawable
        }
    }

    /**
     * Left empty so the container's margins are not changed for emoji cells, and null arguments
     * are never dereferenced.
     */
    override fun setRandomInset(containerParams: ViewGroup.MarginLayoutParams?, message: Message?) {}

}
