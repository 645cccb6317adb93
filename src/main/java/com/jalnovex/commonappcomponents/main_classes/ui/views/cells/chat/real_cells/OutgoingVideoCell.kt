/*
 * Builds an outgoing video cell that places a video holder view in the inherited contentContainer.
 * One previewView answers both VideoCellProtocol and the View-typed PreviewProtocol.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.real_cells

import android.content.Context
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.BaseOutgoingCell
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.content_container_views.VideoHolderView
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.PreviewProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.VideoCellProtocol

class OutgoingVideoCell(context: Context): BaseOutgoingCell(context),
    VideoCellProtocol, PreviewProtocol {
    override val previewView: VideoHolderView = VideoHolderView(context)

    /**
     * Runs after the initializer above, so previewView is already assigned.
     */
    init {
        contentContainer.addView(previewView)
    }
}
