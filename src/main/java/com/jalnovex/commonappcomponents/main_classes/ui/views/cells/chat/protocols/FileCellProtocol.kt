/*
 * Marks a cell whose content is a file attachment and exposes that attachment view.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols

import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.content_container_views.FileAttachmentView

interface FileCellProtocol {
    val fileAttachmentView: FileAttachmentView
}
