/*
 * Builds and tags the cell for received text messages on top of TextCellConfigurator, which gets
 * all five constructor arguments unchanged. createRealCell supplies an IncomingTextCell already
 * marked TYPE_INCOMING_TEXT. getTextPlaceholder names the string resource for the incoming
 * placeholder. setRandomInset writes a content-derived right margin onto the container layout
 * params it is handed.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.text

import android.app.Activity
import android.view.ViewGroup
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.model.chats.Message
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.MessagesListAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.IncomingOutoingConfigurator
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.BaseChatCellProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.real_cells.IncomingTextCell
import com.jalnovex.commonappcomponents.main_classes.utils.AndroidUtils
import com.jalnovex.commonappcomponents.main_classes.utils.Utils

class IncomingTextCellConfigurator(
    activity: Activity?,
    textClicksListener: MessagesListAdapter.TextClickListener?,
    incomingOutoingConfigurator: IncomingOutoingConfigurator?,
    replyMessageEventsListener: MessagesListAdapter.OnForwardReplyMessageEventsListener?,
    onUserInfoRequiredListener: MessagesListAdapter.OnUserInfoRequiredListener?
) : TextCellConfigurator(
    activity,
    textClicksListener,
    incomingOutoingConfigurator,
    replyMessageEventsListener,
    onUserInfoRequiredListener
) {

    override fun createRealCell(): BaseChatCellProtocol {
        // The type is set inside apply, so the caller receives a cell that already carries its
        // view type.
        return IncomingTextCell(activity).apply {
            type = MessagesListAdapter.TYPE_INCOMING_TEXT
        }
    }

    override fun getTextPlaceholder(): Int {
        // Returns a string resource id, not the text itself.
        return R.string.message_placeholder
    }

    /**
     * Throws NullPointerException if message or containerParams is null. The product is rounded
     * after multiplying, so density 2.75 and a sum of 123 give 2.75 * (123 % 50 + 50) = 201 px.
     */
    override fun setRandomInset(containerParams: ViewGroup.MarginLayoutParams?, message: Message?) {
        // 50..99 dp margin derived from the message text, so it stays stable per message
        val inset = Math.round(AndroidUtils.density * (Utils.getAsciiSummForString(message!!.content) % 50 + 50))
        // Only the right margin is written, so the left, top and bottom margins keep whatever the
        // params already held; the outgoing counterpart writes the left margin instead.
        containerParams!!.rightMargin = inset
    }


}
