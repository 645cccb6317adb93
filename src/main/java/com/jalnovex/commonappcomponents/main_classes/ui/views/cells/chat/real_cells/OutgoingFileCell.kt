/*
 * Builds an outgoing chat cell whose file attachment view is added to the inherited
 * innerContentContainer. The outgoing text and voice cells use the same container.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.real_cells

import android.content.Context
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.BaseOutgoingCell
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.content_container_views.FileAttachmentView
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.FileCellProtocol

class OutgoingFileCell(context: Context): BaseOutgoingCell(context),
    FileCellProtocol {
    override val fileAttachmentView: FileAttachmentView = FileAttachmentView(context)
    /**
     * The property initializer above has already run, so the view is non-null here.
     */
    init {
        innerContentContainer.addView(fileAttachmentView)
    }
}
