/*
 * Exposes a video cell's preview, typed as the video holder view.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols

import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.content_container_views.VideoHolderView

interface VideoCellProtocol {
    val previewView: VideoHolderView
}
