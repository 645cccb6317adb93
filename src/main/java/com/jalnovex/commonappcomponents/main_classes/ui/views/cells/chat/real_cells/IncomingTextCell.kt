/*
 * Builds an incoming text cell whose message text view is added to the inherited
 * userNameLinearHolder. The field is typed TextView, so callers see only the TextView members of
 * the MessageTextView.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.real_cells

import android.content.Context
import android.widget.TextView
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.BaseIncomingCell
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.content_container_views.MessageTextView
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.TextCellProtocol

class IncomingTextCell(context: Context) : BaseIncomingCell(context), TextCellProtocol {
    override val messageTextView: TextView = MessageTextView(context)

    init {
        userNameLinearHolder.addView(messageTextView)
    }
}
