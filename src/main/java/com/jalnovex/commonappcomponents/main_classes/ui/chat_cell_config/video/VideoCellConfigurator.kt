package com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.video

import android.app.Activity
import android.widget.RelativeLayout
import android.widget.VideoView

import androidx.appcompat.widget.AppCompatImageView

import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.model.chats.Message
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.MessagesListAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.BasePreviewConfigurator
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.IncomingOutoingConfigurator
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.BaseChatCellProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.PreviewProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.VideoCellProtocol

import java.io.File

/**
 * Video message cells: the downloaded video plays in the cell, muted and looped, while its row is
 * among the visible messages, and pauses when it scrolls away; a tap opens it (left-view click), a
 * long tap gives the preview's options. Until the file is there the holder stays empty.
 */
abstract class VideoCellConfigurator(
    activity: Activity?,
    incomingOutoingConfigurator: IncomingOutoingConfigurator?,
    onLeftViewClickListener: MessagesListAdapter.OnLeftViewClickListener?,
    onPreviewLongTapListener: MessagesListAdapter.OnPreviewLongTapListener?,
    replyMessageEventsListener: MessagesListAdapter.OnForwardReplyMessageEventsListener?,
    onUserInfoRequiredListener: MessagesListAdapter.OnUserInfoRequiredListener?
) : BasePreviewConfigurator(
    activity, incomingOutoingConfigurator, onLeftViewClickListener!!, onPreviewLongTapListener!!,
    replyMessageEventsListener, onUserInfoRequiredListener
) {
    /** The player of each bound message; a recycled cell moves its player to its new message. */
    private val players = HashMap<Long, VideoView>()
    private var visibleIds: Set<Long> = emptySet()

    override fun configureContent(cell: BaseChatCellProtocol, message: Message?, replyVisible: Boolean, nameVisible: Boolean) {
        if (cell !is VideoCellProtocol) return
        val holder = cell.previewView
        val messageId = message!!.id
        holder.setOnClickListener { mOnLeftViewClickListener.onLeftViewClick(messageId) }
        holder.setOnLongClickListener {
            mOnPreviewLongTapListener.onPreviewLongTap(messageId)
            true
        }
        val player = holder.findViewWithTag<VideoView>(PLAYER_TAG) ?: VideoView(activity).also {
            it.tag = PLAYER_TAG
            it.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 150.dpToPx())
            it.setOnPreparedListener { mediaPlayer ->
                mediaPlayer.isLooping = true
                mediaPlayer.setVolume(0f, 0f)
            }
            holder.addView(it)
            holder.addView(AppCompatImageView(activity).apply {
                setImageResource(Images.play_icon)
                layoutParams = RelativeLayout.LayoutParams(40.dpToPx(), 40.dpToPx()).apply {
                    addRule(RelativeLayout.CENTER_IN_PARENT)
                }
            })
        }
        players.entries.removeAll { it.value === player }
        player.stopPlayback()
        val path = message.resources.firstOrNull()?.localUrl
        if (!path.isNullOrEmpty() && File(path).exists()) {
            players[messageId] = player
            player.setVideoPath(path)
            if (messageId in visibleIds) player.start()
        }
        if (cell is PreviewProtocol) manageTopMarginAndReplyWidth(cell, replyVisible, nameVisible, 150.dpToPx())
    }

    /** Plays the videos of the visible messages and pauses the rest. */
    fun onVisibleMessages(ids: List<Long>) {
        visibleIds = ids.toSet()
        for ((id, player) in players) {
            if (id in visibleIds) {
                if (!player.isPlaying) player.start()
            } else if (player.isPlaying) {
                player.pause()
            }
        }
    }

    fun releaseAllPlayers() {
        for (player in players.values) player.stopPlayback()
        players.clear()
    }

    companion object {
        private const val PLAYER_TAG = "video-player"
    }
}
