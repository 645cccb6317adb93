/*
 * Adds an avatar holder and a user-name text view to the shared chat-cell contract for incoming
 * cells.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols

import android.widget.TextView
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.AvatarHolderView

interface IncomingCellProtocol: BaseChatCellProtocol {
    val avatarHolder: AvatarHolderView
    val userNameTextView: TextView
}
