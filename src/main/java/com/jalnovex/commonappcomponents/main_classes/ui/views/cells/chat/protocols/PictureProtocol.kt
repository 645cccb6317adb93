/*
 * Exposes the image view that shows a picture cell's preview.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols

import android.widget.ImageView

interface PictureProtocol {
    val previewView: ImageView
}
