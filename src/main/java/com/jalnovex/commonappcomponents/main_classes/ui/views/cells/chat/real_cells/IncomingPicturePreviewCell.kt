/*
 * Builds an incoming picture cell that adds a preview image to the inherited contentContainer. A
 * single previewView property satisfies both PictureProtocol, which declares an ImageView, and
 * PreviewProtocol, which declares only a View.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.real_cells

import android.content.Context
import android.widget.ImageView
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.BaseIncomingCell
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.content_container_views.PicturePreviewImageView
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.PictureProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.PreviewProtocol

class IncomingPicturePreviewCell(context: Context) : BaseIncomingCell(context),
    PictureProtocol, PreviewProtocol {
    override val previewView: ImageView = PicturePreviewImageView(context)

    /**
     * The base-class constructor and the initializer above have both run by now.
     */
    init {
        contentContainer.addView(previewView)
    }
}
