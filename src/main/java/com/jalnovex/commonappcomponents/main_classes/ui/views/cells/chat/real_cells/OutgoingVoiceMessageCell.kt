/*
 * Builds an outgoing voice-message cell whose voice message view goes into the inherited
 * innerContentContainer, as in the outgoing text and file cells.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.real_cells

import android.content.Context
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.BaseOutgoingCell
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.content_container_views.VoiceMessageView
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.VoiceMessageCellProtocol

class OutgoingVoiceMessageCell(context: Context): BaseOutgoingCell(context), VoiceMessageCellProtocol {
    override val voiceMessageView: VoiceMessageView = VoiceMessageView(context)

    /**
     * The initializer above has already created the view by this point.
     */
    init {
        innerContentContainer.addView(voiceMessageView)
    }
}
