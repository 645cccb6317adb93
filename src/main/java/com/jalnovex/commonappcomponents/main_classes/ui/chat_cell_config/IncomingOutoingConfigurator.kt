/*
 * Defines the step that styles a chat cell for one message direction, given whether neighbouring
 * messages come from the same sender. The result type is nullable, though both implementations
 * shown return a value.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config

import com.jalnovex.commonappcomponents.main_classes.model.chats.Message
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.BaseChatCellProtocol

interface IncomingOutoingConfigurator {
    fun configureCell(
        message: Message?,
        cell: BaseChatCellProtocol,
        isNextFromSame: Boolean,
        isPreviousFromSame: Boolean
    ): IncomingOugoingConfiguratorResult?
}
