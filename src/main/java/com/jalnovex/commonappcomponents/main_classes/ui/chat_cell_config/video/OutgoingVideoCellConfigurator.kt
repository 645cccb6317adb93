/*
 * Creates sent video cells on top of VideoCellConfigurator, forwarding all six constructor
 * arguments unchanged. createRealCell returns an OutgoingVideoCell already tagged
 * TYPE_OUTGOING_VIDEO. setRandomInset is overridden with an empty body, so unlike the text
 * configurators it writes no content-derived margin onto the container params.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.video

import android.app.Activity
import android.view.ViewGroup
import com.jalnovex.commonappcomponents.main_classes.model.chats.Message
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.MessagesListAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.IncomingOutoingConfigurator
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.BaseChatCellProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.real_cells.OutgoingVideoCell

class OutgoingVideoCellConfigurator(
    activity: Activity?,
    incomingOutoingConfigurator: IncomingOutoingConfigurator?,
    onLeftViewClickListener: MessagesListAdapter.OnLeftViewClickListener?,
    onPreviewLongTapListener: MessagesListAdapter.OnPreviewLongTapListener?,
    replyMessageEventsListener: MessagesListAdapter.OnForwardReplyMessageEventsListener?,
    onUserInfoRequiredListener: MessagesListAdapter.OnUserInfoRequiredListener?
) : VideoCellConfigurator(
    activity,
    incomingOutoingConfigurator,
    onLeftViewClickListener,
    onPreviewLongTapListener,
    replyMessageEventsListener,
    onUserInfoRequiredListener
) {

    override fun createRealCell(): BaseChatCellProtocol {
        // The type is set in apply so the returned cell is tagged before the caller uses it.
        return OutgoingVideoCell(activity).apply {
            type = MessagesListAdapter.TYPE_OUTGOING_VIDEO
        }
    }

    /**
     * The body is empty and reads neither message nor params, so null arguments cause no exception
     * here.
     */
    override fun setRandomInset(containerParams: ViewGroup.MarginLayoutParams?, message: Message?) {
    }
}
