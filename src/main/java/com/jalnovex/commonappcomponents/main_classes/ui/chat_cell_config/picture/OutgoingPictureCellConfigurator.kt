/*
 * Configures outgoing picture message cells. Loading, sizing, rounding and click handling all come
 * from PictureCellConfigurator, and this subclass only decides which cell view gets built.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.picture

import android.app.Activity

import com.jalnovex.commonappcomponents.main_classes.ui.adapters.MessagesListAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.IncomingOutoingConfigurator
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.BaseChatCellProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.real_cells.OutgoingPicturePreviewCell

/**
 * Forwards every argument unchanged. The base class asserts onLeftViewClickListener and
 * onPreviewLongTapListener non-null with !!, so passing null for either throws during
 * construction.
 */
class OutgoingPictureCellConfigurator(
    activity: Activity,
    incomingOutoingConfigurator: IncomingOutoingConfigurator,
    onLeftViewClickListener: MessagesListAdapter.OnLeftViewClickListener?,
    onPreviewLongTapListener: MessagesListAdapter.OnPreviewLongTapListener?,
    replyMessageEventsListener: MessagesListAdapter.OnForwardReplyMessageEventsListener,
    onUserInfoRequiredListener: MessagesListAdapter.OnUserInfoRequiredListener
) :
    PictureCellConfigurator(
        activity, incomingOutoingConfigurator, onLeftViewClickListener, onPreviewLongTapListener, replyMessageEventsListener, onUserInfoRequiredListener
    ) {

    /**
     * Builds an OutgoingPicturePreviewCell and stamps it with the adapter's outgoing-picture type
     * constant. Because it is not an incoming cell, the base class uses a fixed 50dp minimum
     * picture width for it.
     */
    override fun createRealCell(): BaseChatCellProtocol = OutgoingPicturePreviewCell(activity).also { it.type = MessagesListAdapter.TYPE_OUTGOING_PICTURE }
}
