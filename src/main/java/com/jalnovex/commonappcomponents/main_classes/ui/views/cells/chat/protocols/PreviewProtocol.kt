/*
 * Exposes a preview as a plain View; the picture and video cells both implement it.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols

import android.view.View

interface PreviewProtocol {
    val previewView: View
}
