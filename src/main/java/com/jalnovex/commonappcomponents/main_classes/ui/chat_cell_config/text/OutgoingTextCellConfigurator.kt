/*
 * Mirrors the incoming text configurator for sent messages. It forwards its five constructor
 * arguments to TextCellConfigurator and creates an OutgoingTextCell tagged TYPE_OUTGOING_TEXT. It
 * points at the outgoing placeholder string and puts the content-derived inset on the left margin
 * rather than the right.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.text

import android.app.Activity
import android.view.ViewGroup
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.model.chats.Message
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.MessagesListAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.IncomingOutoingConfigurator
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.BaseChatCellProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.real_cells.OutgoingTextCell
import com.jalnovex.commonappcomponents.main_classes.utils.AndroidUtils
import com.jalnovex.commonappcomponents.main_classes.utils.Utils

class OutgoingTextCellConfigurator(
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
        // Setting the type in apply means the returned cell is already tagged TYPE_OUTGOING_TEXT
        // before any caller sees it.
        return OutgoingTextCell(activity).apply { type = MessagesListAdapter.TYPE_OUTGOING_TEXT }
    }

    override fun getTextPlaceholder(): Int {
        // A separate resource from the incoming one, so sent and received text cells can show
        // different placeholder strings.
        return R.string.message_placeholder_outgoing
    }

    /**
     * Throws NullPointerException if message or containerParams is null. The product is rounded
     * after multiplying, so density 0.75 and a sum of 217 give 0.75 * (217 % 50 + 50) = 50 px.
     */
    override fun setRandomInset(containerParams: ViewGroup.MarginLayoutParams?, message: Message?) {
        // 50..99 dp margin derived from the message text, so it stays stable per message
        val inset = Math.round(AndroidUtils.density * (Utils.getAsciiSummForString(message!!.content) % 50 + 50))
        // The right, top and bottom margins are not touched here, so they keep whatever values the
        // params already carried.
        containerParams!!.leftMargin = inset
    }



}
