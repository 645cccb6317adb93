/*
 * Incoming flavour of the voice-message configurator. It forwards every argument to
 * VoiceMessageCellConfigurator unchanged and only decides which concrete cell is created. The
 * adapter is accepted as nullable but forced with !!, so passing null throws during construction.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.voice

import android.app.Activity

import com.jalnovex.commonappcomponents.main_classes.ui.adapters.MessagesListAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.IncomingConfigurator
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.BaseChatCellProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.real_cells.IncomingVoiceMessageCell

class VoiceMessageIncomingConfigurator(
    activity: Activity?,
    incomingOutoingConfigurator: IncomingConfigurator?,
    adapter: MessagesListAdapter?,
    replyMessageEventsListener: MessagesListAdapter.OnForwardReplyMessageEventsListener?,
    onUserInfoRequiredListener: MessagesListAdapter.OnUserInfoRequiredListener?
) : VoiceMessageCellConfigurator(
    activity,
    incomingOutoingConfigurator,
    adapter!!,
    replyMessageEventsListener,
    onUserInfoRequiredListener
) {
    /**
     * Builds an IncomingVoiceMessageCell and tags it TYPE_INCOMING_VOICE, so the adapter can tell
     * incoming voice rows apart from the outgoing ones.
     */
    override fun createRealCell(): BaseChatCellProtocol {
        val cell: IncomingVoiceMessageCell = IncomingVoiceMessageCell(activity)
        cell.type = MessagesListAdapter.TYPE_INCOMING_VOICE
        return cell
    }
}
