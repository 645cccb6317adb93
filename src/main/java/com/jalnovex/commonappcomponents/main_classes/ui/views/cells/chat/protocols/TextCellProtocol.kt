/*
 * Exposes the text view that holds a text cell's message.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols

import android.widget.TextView

interface TextCellProtocol {
    val messageTextView: TextView
}
