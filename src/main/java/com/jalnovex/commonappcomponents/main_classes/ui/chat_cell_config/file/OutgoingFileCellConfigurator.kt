/*
 * Outgoing variant of the file configurator. It builds an OutgoingFileCell, tags it with the
 * adapter's outgoing-file view type and styles its icon container. Binding logic comes entirely
 * from FileCellConfigurator.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.file

import android.app.Activity
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.colorFromRes
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.MessagesListAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.IncomingOutoingConfigurator
import com.jalnovex.commonappcomponents.main_classes.ui.tools.RoundedBackground
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.BaseChatCellProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.real_cells.OutgoingFileCell
import com.jalnovex.commonappcomponents.main_classes.utils.FileFormatsResolver
import com.jalnovex.commonappcomponents.main_classes.utils.photos_management.RandomColorTool

/**
 * The resolver and color tool arrive nullable and are asserted non-null before the base
 * constructor receives them.
 */
class OutgoingFileCellConfigurator(
    activity: Activity?,
    fileFormatsResolver: FileFormatsResolver?,
    randomColorTool: RandomColorTool?,
    incomingOutoingConfigurator: IncomingOutoingConfigurator?,
    onLeftViewClickListener: MessagesListAdapter.OnLeftViewClickListener?,
    replyMessageEventsListener: MessagesListAdapter.OnForwardReplyMessageEventsListener?,
    onUserInfoRequiredListener: MessagesListAdapter.OnUserInfoRequiredListener?
) : FileCellConfigurator(activity, fileFormatsResolver!!, randomColorTool!!, incomingOutoingConfigurator, onLeftViewClickListener, replyMessageEventsListener, onUserInfoRequiredListener)
{
    override fun createRealCell(): BaseChatCellProtocol {
        // The activity used here is the one the base configurator stores.
        val result = OutgoingFileCell(activity)

        // The outgoing-file type keeps this cell separate from incoming file cells when the
        // adapter reuses views.
        result.type = MessagesListAdapter.TYPE_OUTGOING_FILE
        // The icon background matches the incoming variant: whiteBlack1 from the activity, rounded
        // on every corner with the shared radius.
        result.fileAttachmentView.fileIconView.background = RoundedBackground(Colors.whiteBlack1.colorFromRes(activity), CORNER_RADIUS_FILE_ICON_CONTAINER, RoundedBackground.RoundedBackgroundMode.ALL)

        return result
    }
}
