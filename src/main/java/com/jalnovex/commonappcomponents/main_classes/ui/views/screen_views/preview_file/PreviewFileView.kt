/*
 * Shows a previewed file full-screen on a black background: a video player and an image view both
 * fill the frame, and the toolbar is added last so it is drawn on top of them. The toolbar gets a
 * back item at the start and a share item, and their clicks call whichever listeners are set at
 * click time.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.preview_file

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.google.android.exoplayer2.ui.PlayerView
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarView
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.MainViewProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.ToolbarViewProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.createToolbar

class PreviewFileView(
    context: Context,
) : FrameLayout(context),
    ToolbarViewProtocol,
    MainViewProtocol {
    val videoView: PlayerView = createVideoView(context)
    val previewImageView: ImageView = createPreviewImageView(context)
    val toolbarView: ToolbarView = createToolbar(false, false)
    var backClickListener: (() -> Unit)? = null
    var shareClickListener: (() -> Unit)? = null

    init {
        setBackgroundColor(ContextCompat.getColor(context, android.R.color.black))

        // Later children draw above earlier ones, so the image covers the video wherever it has
        // content, and the toolbar stays above both.
        addView(videoView)
        addView(previewImageView)
        addView(toolbarView)
    }

    private fun createVideoView(context: Context): PlayerView =
        PlayerView(context).apply { layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT) }

    private fun createPreviewImageView(context: Context): AppCompatImageView =
        AppCompatImageView(context).apply {
            // FIT_CENTER keeps the image's aspect ratio and leaves the black background visible in
            // any unused bands.
            scaleType = ImageView.ScaleType.FIT_CENTER
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        }

    override fun configureToolbar(toolbar: ToolbarView) {
        // The lambdas read backClickListener and shareClickListener on each click, so these may be
        // assigned after this runs. While a listener is null, a click on its item does nothing.
        toolbar.putItems(
            ToolbarView.ToolbarItem(
                imageParams = ToolbarView.ImageParams(imageRes = Images.arrow_violet_left),
                clickListener = { backClickListener?.invoke() },
                isOnStart = true,
            ),
            ToolbarView.ToolbarItem(
                imageParams = ToolbarView.ImageParams(imageRes = Images.ic_share),
                clickListener = { shareClickListener?.invoke() },
                key = SHARE_KEY,
            ),
        )
    }

    companion object {
        /**
         * Only the share item is given a key; the back item has none.
         */
        const val SHARE_KEY = "share"
    }
}
