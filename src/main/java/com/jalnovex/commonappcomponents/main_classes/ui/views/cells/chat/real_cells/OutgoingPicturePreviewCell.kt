/*
 * Builds an outgoing picture cell that puts a preview image in the inherited contentContainer. The
 * single ImageView-typed previewView meets both PictureProtocol's ImageView declaration and
 * PreviewProtocol's View declaration.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.real_cells

import android.content.Context
import android.widget.ImageView
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.BaseOutgoingCell
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.content_container_views.PicturePreviewImageView
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.PictureProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.PreviewProtocol

class OutgoingPicturePreviewCell(context: Context) : BaseOutgoingCell(context),
    PictureProtocol, PreviewProtocol {
    override val previewView: ImageView = PicturePreviewImageView(context)
    /**
     * Runs after the property initializer, so previewView is already set.
     */
    init {
        contentContainer.addView(previewView)
    }
}
