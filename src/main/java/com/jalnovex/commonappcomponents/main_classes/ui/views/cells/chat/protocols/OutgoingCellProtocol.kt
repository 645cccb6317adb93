/*
 * Adds a read-status icon view to the chat-cell contract for outgoing cells.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols

import android.widget.ImageView

interface OutgoingCellProtocol: BaseChatCellProtocol {
    val readStatusIconImageView: ImageView
}
