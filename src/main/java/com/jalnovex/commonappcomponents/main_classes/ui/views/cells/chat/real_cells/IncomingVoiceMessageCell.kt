/*
 * Builds an incoming voice-message cell. Like the text and file cells, it adds its voice message
 * view to the inherited userNameLinearHolder rather than to contentContainer.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.real_cells

import android.content.Context
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.BaseIncomingCell
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.content_container_views.VoiceMessageView
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.VoiceMessageCellProtocol

class IncomingVoiceMessageCell(context: Context): BaseIncomingCell(context), VoiceMessageCellProtocol {
    override val voiceMessageView: VoiceMessageView = VoiceMessageView(context)

    init {
        userNameLinearHolder.addView(voiceMessageView)
    }
}
