/*
 * Outgoing flavour of the voice-message configurator. Binding, playback and duration handling all
 * come from VoiceMessageCellConfigurator; this class only chooses the outgoing cell. The nullable
 * adapter is forced with !!, so a null adapter throws when the configurator is created.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.voice

import android.app.Activity

import com.jalnovex.commonappcomponents.main_classes.ui.adapters.MessagesListAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.OutgoingConfigurator
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.BaseChatCellProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.real_cells.OutgoingVoiceMessageCell

class VoiceMessageOutgoingConfigurator(
    activity: Activity?,
    incomingOutoingConfigurator: OutgoingConfigurator?,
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
     * Builds an OutgoingVoiceMessageCell and tags it TYPE_OUTGOING_VOICE, the type that
     * distinguishes it from incoming voice rows in MessagesListAdapter.
     */
    override fun createRealCell(): BaseChatCellProtocol {
        val cell: OutgoingVoiceMessageCell = OutgoingVoiceMessageCell(activity)
        cell.type = MessagesListAdapter.TYPE_OUTGOING_VOICE
        return cell
    }
}
