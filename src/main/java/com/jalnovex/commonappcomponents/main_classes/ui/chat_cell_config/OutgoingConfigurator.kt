/*
 * Styles an outgoing chat cell. It picks the follow-on or first-message background, then sets the
 * read-status icon from the message type, send flag, id and reader count. It always reports that
 * no name line is shown.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config

import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.model.chats.Message
import com.jalnovex.commonappcomponents.main_classes.model.chats.MessageType
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.BaseChatCellProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.OutgoingCellProtocol

class OutgoingConfigurator : IncomingOutoingConfigurator {
    override fun configureCell(
        message: Message?,
        cell: BaseChatCellProtocol,
        isNextFromSame: Boolean,
        isPreviousFromSame: Boolean
    ): IncomingOugoingConfiguratorResult {
        val holder = cell.backgroundsHolder as BaseChatCellConfigurator.BackgroundsHolder
        if (isPreviousFromSame) {
            cell.mainContainer.background = holder.nextFromSameMessageBackgroundOutgoing
        } else {
            cell.mainContainer.background = holder.firstMessageBackgroundOutgoing
        }
        val resourceId: Int
        // The message is asserted non-null. For sipIm messages, a true sipImMessageSend shows the
        // unread icon and a false one shows the sent icon.
        if (message!!.messageType == MessageType.sipIm) {
            if (message.sipImMessageSend) {
                resourceId = Images.message_unread_icon
            } else {
                resourceId = Images.message_sent_icon
            }
        } else {
            // For other types, a non-negative id shows the read icon only when readersAmount is
            // above 1: for example, 2 gives read and 1 gives unread. A negative id shows the sent
            // icon.
            if (0 <= message.id) {
                resourceId = if (message.readersAmount > 1
                ) Images.message_read_icon else Images.message_unread_icon
            } else {
                resourceId = Images.message_sent_icon
            }
        }
        (cell as OutgoingCellProtocol).readStatusIconImageView.setImageResource(resourceId)


        return IncomingOugoingConfiguratorResult(false)
    }
}
