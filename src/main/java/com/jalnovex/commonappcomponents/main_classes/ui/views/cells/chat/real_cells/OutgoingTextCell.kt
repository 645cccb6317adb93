/*
 * Builds an outgoing text cell and adds its message text view to the inherited
 * innerContentContainer. The field exposes the MessageTextView only as a TextView.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.real_cells

import android.content.Context
import android.widget.TextView
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.BaseOutgoingCell
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.content_container_views.MessageTextView
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.TextCellProtocol

class OutgoingTextCell(context: Context) : BaseOutgoingCell(context),
    TextCellProtocol {
    override val messageTextView: TextView = MessageTextView(context)

    /**
     * The initializer above runs first, so the text view exists here.
     */
    init {
        innerContentContainer.addView(messageTextView)
    }
}
