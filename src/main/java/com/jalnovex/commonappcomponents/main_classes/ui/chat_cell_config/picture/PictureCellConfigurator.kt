/*
 * Loads a picture message's first local resource into a chat cell's preview and sizes the preview
 * to follow the picture's aspect ratio. Paths ending in "gif" go through Glide as animated
 * drawables. Everything else goes through Picasso, with a transformation that scales the bitmap
 * and rounds its corners. Both paths size the picture with calculateImageTargetDimensions, which
 * keeps the preview's current layout height and clamps the width. Both then pass the final width
 * to manageTopMarginAndReplyWidth. Subclasses only provide createRealCell.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.picture

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.squareup.picasso.Transformation
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.model.chats.Message
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.MessagesListAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.BaseChatCellConfigurator
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.BasePreviewConfigurator
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.IncomingOutoingConfigurator
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.BaseChatCellProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.IncomingCellProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.PictureProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.PreviewProtocol
import com.jalnovex.commonappcomponents.main_classes.utils.Logger

import java.io.File

/**
 * The two nullable listeners are asserted non-null here, so callers must always supply them.
 */
abstract class PictureCellConfigurator(
    activity: Activity,
    incomingOutoingConfigurator: IncomingOutoingConfigurator,
    onLeftViewClickListener: MessagesListAdapter.OnLeftViewClickListener?,
    onPreviewLongTapListener: MessagesListAdapter.OnPreviewLongTapListener?,
    replyMessageEventsListener: MessagesListAdapter.OnForwardReplyMessageEventsListener,
    onUserInfoRequiredListener: MessagesListAdapter.OnUserInfoRequiredListener
) : BasePreviewConfigurator(
    activity, incomingOutoingConfigurator, onLeftViewClickListener!!, onPreviewLongTapListener!!, replyMessageEventsListener, onUserInfoRequiredListener
) {

    companion object {
        private const val TAG: String = "PictureCellConfigurator"
    }

    // Picasso holds targets weakly, so each preview view keeps its latest target here.
    private val previewTargets = HashMap<Any, Target>()

    // Picture cells get no inset
    override fun setRandomInset(containerParams: ViewGroup.MarginLayoutParams?, message: Message?) = Unit

    /**
     * Cells that are not PictureProtocol are left untouched. Otherwise the message must be
     * non-null and must have at least one resource, or the !! and [0] below throw.
     */
    override fun configureContent(cell: BaseChatCellProtocol, message: Message?, replyVisible: Boolean, nameVisible: Boolean) {
        if (cell !is PictureProtocol) return

        val messageId = message!!.id
        cell.mainContainer.run {
            // Both listeners receive the captured id. Returning true from the long-click handler
            // consumes the event, so no plain click follows it.
            setOnClickListener { mOnLeftViewClickListener.onLeftViewClick(messageId) }
            setOnLongClickListener {
                mOnPreviewLongTapListener.onPreviewLongTap(messageId)
                true
            }
        }
        // Only the first resource's local path is used.
        val url = message.resources[0]!!.localUrl
        // The suffix check is case-sensitive, so "clip.GIF" takes the Picasso branch. A null url
        // also lands there.
        if (url?.endsWith("gif") == true) {
            Glide.with(activity)
                .asGif()
                .load(url)
                .into(object : CustomTarget<GifDrawable>() {
                    override fun onResourceReady(resource: GifDrawable, transition: Transition<in GifDrawable>?) {
                        // The drawable's minimum width and height serve as the picture's aspect
                        // ratio.
                        val (scaledWidth, scaledHeight) = calculateImageTargetDimensions(cell, resource.minimumWidth, resource.minimumHeight)
                        cell.previewView.run {
                            val params = this.layoutParams
                            params.width = scaledWidth
                            params.height = scaledHeight
                            layoutParams = params
                            setImageDrawable(resource)
                        }

                        // The first load only measures and shows the plain drawable. This second
                        // load replaces it in the same view with a rounded-corner version.
                        Glide.with(activity)
                            .asGif()
                            .load(url)
                            .transform(RoundedCorners(BaseChatCellConfigurator.CORNER_RADIUS_MESSAGE_CONTAINER.toInt()))
                            .into(cell.previewView)
                        // This cast requires every picture cell to also implement PreviewProtocol.
                        manageTopMarginAndReplyWidth(cell as PreviewProtocol, replyVisible, nameVisible, scaledWidth)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) = Unit

                })
        } else {
            // Scales the decoded bitmap to the computed cell size without filtering, then masks it
            // to rounded corners.
            val transformation = object : Transformation {
                override fun transform(source: Bitmap): Bitmap {
                    val (desiredWidth, desiredHeight) = calculateImageTargetDimensions(cell, source.width, source.height)

                    val resized = Bitmap.createScaledBitmap(source, desiredWidth, desiredHeight, false)
                    val transformed = getRoundedCornerBitmap(resized, BaseChatCellConfigurator.CORNER_RADIUS_MESSAGE_CONTAINER.toInt())
                    // Picasso requires the source recycled whenever another bitmap is returned.
                    if (transformed != source) {
                        source.recycle()
                    }
                    return transformed
                }

                // Width 0 with height 1 gives ratio 0, which clamps to the minimum width. Width 1
                // with height 0 gives an infinite ratio, which clamps to 75% of the screen, or to
                // the minimum width if the height is 0. The cache key therefore changes whenever
                // the cell's clamp bounds or height change.
                override fun key(): String = "transformation" + " desiredWidth" + calculateImageTargetDimensions(cell, 0, 1) + calculateImageTargetDimensions(cell, 1, 0)
            }

            Logger.d(TAG, "local url = $url")
            val target = object : Target {
                override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                    // If the bitmap is null, a 100dp width stands in for the reply and margin
                    // layout.
                    manageTopMarginAndReplyWidth(cell as PreviewProtocol, replyVisible, nameVisible, bitmap?.width ?: 100.dpToPx())
                    cell.previewView.setImageBitmap(bitmap)
                }

                override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) = Unit
                override fun onPrepareLoad(placeHolderDrawable: Drawable?) = Unit
            }
            // Keyed by the view, so a reused view's new target replaces its old one and only the
            // latest stays strongly held.
            previewTargets[cell.previewView] = target
            Picasso.get()
                .load(url?.let { Uri.fromFile(File(it)) })
                .transform(transformation)
                .into(target)
        }
    }

    /**
     * Keeps the preview's current layout height and derives the width from the aspect ratio. For
     * example, on a 1080px screen with a 300px height, a 1600x900 image gives 533 (the cap is
     * 810), while a 4000x1000 image gives 1200, capped to 810.
     */
    private fun calculateImageTargetDimensions(cell: PictureProtocol, realImageWidth: Int, realImageHeight: Int): Pair<Int, Int> {
        val screenWidth = activity.resources.displayMetrics.widthPixels
        // Incoming cells never get narrower than the user-name text view's current width.
        val stubWidth = if (cell is IncomingCellProtocol) cell.userNameTextView.width else 50.dpToPx()
        val widthToHeightRation = realImageWidth.toDouble() / realImageHeight
        val height = cell.previewView.layoutParams.height
        val maxWidth = (screenWidth * 0.75).toInt()

        val processedWidth = (widthToHeightRation * height).toInt()
        // The minimum is checked first, so if the minimum ever exceeds maxWidth, the minimum wins.
        val width: Int = if (processedWidth < stubWidth) stubWidth
        else if (processedWidth > maxWidth) maxWidth
        else processedWidth

        return Pair(width, height)
    }

    /**
     * Draws an opaque rounded rectangle as a mask. SRC_IN then keeps the bitmap's pixels only
     * inside that mask, so the corners end up transparent. The paint color only matters for its
     * alpha.
     */
    private fun getRoundedCornerBitmap(bitmap: Bitmap, cornerRadius: Int): Bitmap {
        val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val color = 0xFF424242.toInt()
        val paint = Paint()
        val rect = Rect(0, 0, bitmap.width, bitmap.height)
        val rectF = RectF(rect)

        paint.isAntiAlias = true
        // Clears the new bitmap to fully transparent before the mask is drawn.
        canvas.drawARGB(0, 0, 0, 0)
        paint.color = color
        canvas.drawRoundRect(rectF, cornerRadius.toFloat(), cornerRadius.toFloat(), paint)

        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rect, rect, paint)

        return output
    }

}
