/*
 * Exposes the voice message view that a voice-message cell displays.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols

import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.content_container_views.VoiceMessageView

interface VoiceMessageCellProtocol {
    val voiceMessageView: VoiceMessageView
}
