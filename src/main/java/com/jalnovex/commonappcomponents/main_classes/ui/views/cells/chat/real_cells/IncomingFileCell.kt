/*
 * Builds an incoming chat cell whose content is a file attachment view. The view goes into the
 * inherited userNameLinearHolder, not into contentContainer.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.real_cells

import android.content.Context
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.BaseIncomingCell
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.content_container_views.FileAttachmentView
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.FileCellProtocol

class IncomingFileCell(context: Context): BaseIncomingCell(context), FileCellProtocol {
    override val fileAttachmentView: FileAttachmentView = FileAttachmentView(context)
    /**
     * Property initializers run before this block in declaration order, so the view already exists
     * when it is added.
     */
    init {
        userNameLinearHolder.addView(fileAttachmentView)
    }
}
