/*
 * Positions the preview area of chat cells below any reply block and name line, and sizes the
 * reply block to match the picture width. Subclasses get this from BaseChatCellConfigurator and
 * call manageTopMarginAndReplyWidth with the picture width.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout

import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.MessagesListAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.BaseChatCellProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.PreviewProtocol
import com.jalnovex.commonappcomponents.main_classes.utils.Logger

/**
 * The activity parameter is nullable, but it is asserted non-null when passed to the base class,
 * so a null activity throws during construction.
 */
abstract class BasePreviewConfigurator(
    activity: Activity?, incomingOutoingConfigurator: IncomingOutoingConfigurator?,
    var mOnLeftViewClickListener: MessagesListAdapter.OnLeftViewClickListener,
    var mOnPreviewLongTapListener: MessagesListAdapter.OnPreviewLongTapListener,
    replyMessageEventsListener: MessagesListAdapter.OnForwardReplyMessageEventsListener?,
    onUserInfoRequiredListener: MessagesListAdapter.OnUserInfoRequiredListener?
) : BaseChatCellConfigurator(
    activity!!, incomingOutoingConfigurator,
    replyMessageEventsListener, onUserInfoRequiredListener
) {


    fun manageTopMarginAndReplyWidth(
        cell: PreviewProtocol, replyVisible: Boolean, nameVisible: Boolean,
        pictureWidth: Int
    ) {
        // The preview view must already have FrameLayout.LayoutParams, or this cast throws.
        val layoutParams = cell.previewView.layoutParams as FrameLayout.LayoutParams
        Logger.d("hui", "on bitmap loaded $pictureWidth")
        // With a reply and a name the margin is 75dp, with a reply only it is 50dp, and with no
        // reply it is 0 whether or not the name shows.
        layoutParams.topMargin =
            if (replyVisible) if (nameVisible) 75.dpToPx() else 50.dpToPx() else 0
        cell.previewView.layoutParams = layoutParams
        if (cell is BaseChatCellProtocol) {
            val replyLayoutParams = cell.replyView!!.layoutParams
            // If the grandparent is not a ViewGroup, or its params are not FrameLayout params,
            // both margins count as zero. For example, width 600 with margins 10 and 10 gives 580.
            val containerLayoutParams =
                (cell.replyView?.parent?.parent as? ViewGroup)?.layoutParams as? FrameLayout.LayoutParams
            // The reply view spans the picture width minus its container's horizontal margins
            replyLayoutParams.width = pictureWidth - ((containerLayoutParams?.leftMargin ?: 0) + (containerLayoutParams?.rightMargin ?:

                0))
            cell.replyView!!.layoutParams = replyLayoutParams
        }
    }
}
