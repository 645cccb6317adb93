/*
 * Binds a voice-message chat cell to the first resource of a message and to the playback state of
 * the shared VoiceMessagePlayer. configureContent turns the resource's local path into a File,
 * feeds its bytes to the waveform visualizer and its duration to the text view, then shows
 * progress and icon depending on whether the player's current item id matches this message. The
 * play button either toggles pause and resume for the current item or starts this file. It then
 * refreshes the whole adapter so every cell re-reads the player state. Subclasses only supply the
 * concrete cell through createRealCell.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.voice

import android.app.Activity
import android.media.MediaMetadataRetriever
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.managers.VoiceMessagePlayer
import com.jalnovex.commonappcomponents.main_classes.managers.VoiceMessagePlayer.PlayingState
import com.jalnovex.commonappcomponents.main_classes.model.chats.Message
import com.jalnovex.commonappcomponents.main_classes.model.chats.Resource
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.MessagesListAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.BaseChatCellConfigurator
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.IncomingOutoingConfigurator
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.BaseChatCellProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.VoiceMessageCellProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.PlayerVisualizerView
import com.jalnovex.commonappcomponents.main_classes.utils.DateTimeUtils
import com.jalnovex.commonappcomponents.main_classes.utils.Logger
import com.jalnovex.commonappcomponents.main_classes.utils.Utils

import io.realm.RealmList

import java.io.File

/**
 * Constructing it with a null activity throws at once, because of the activity!! passed to the
 * base class.
 */
abstract class VoiceMessageCellConfigurator(
    activity: Activity?,
    incomingOutoingConfigurator: IncomingOutoingConfigurator?,
    private val messagesListAdapter: MessagesListAdapter,
    replyMessageEventsListener: MessagesListAdapter.OnForwardReplyMessageEventsListener?,
    onUserInfoRequiredListener: MessagesListAdapter.OnUserInfoRequiredListener?
) : BaseChatCellConfigurator(activity!!, incomingOutoingConfigurator, replyMessageEventsListener, onUserInfoRequiredListener) {
    /**
     * A single shared player, so every bound cell compares itself against the same playingItemId,
     * playingState and progress, and only one message is treated as current at a time.
     */
    private val voiceMessagePlayer: VoiceMessagePlayer = VoiceMessagePlayer.instance

    override fun configureContent(cell: BaseChatCellProtocol, message: Message?, replyVisible: Boolean, nameVisible: Boolean) {
        if (cell !is VoiceMessageCellProtocol) return

        val playerVizualizerView: PlayerVisualizerView = cell.voiceMessageView.playerVizualizerView
        val resources: RealmList<Resource> = message!!.resources
        // With no resources the method returns early, so no visuals, duration or click listener
        // are set during this bind.
        if (resources.size <= 0) return
        val resource: Resource = resources[0]!!

        // A null localUrl becomes an empty path. Unreadable bytes fall back to an empty array, and
        // getDuration yields "" whenever the retriever throws.
        val path: String = resource.localUrl ?: ""
        val file = File(path)
        val visualBytes: ByteArray = Utils.fileToBytes(file) ?: ByteArray(0)
        playerVizualizerView.updateVisualizer(visualBytes)
        cell.voiceMessageView.durationTextView.text = getDuration(file)

        val itemId = getItemId(message)
        val itemIsPlaying: Boolean = voiceMessagePlayer.playingItemId == itemId
        val state: PlayingState = voiceMessagePlayer.playingState

        // Cells that are not the current item always show zero progress. For example, if another
        // message is at 0.4, this cell still draws 0.
        playerVizualizerView.updatePlayerPercent(if (itemIsPlaying) voiceMessagePlayer.progress else 0f)
        // The callback passes true for isCurrent because it is only handed to the player for the
        // item being played.
        val callback: VoiceMessagePlayer.TimerCallbackUpdate = object : VoiceMessagePlayer.TimerCallbackUpdate {
            override fun onPlayerTimerUpdate(percent: Float, playingState: PlayingState) {
                // Sync UI with actual player state
                playerVizualizerView.updatePlayerPercent(percent)
                updateIcon(cell.voiceMessageView.playIcon, true, playingState)
                Logger.d(TAG, "playing state = $playingState progress = $percent")
            }
        }
        updateIcon(cell.voiceMessageView.playIcon, itemIsPlaying, state)

        // Re-attaching on each bind of the playing item makes sure the callback given to the
        // player belongs to a cell that is showing this message.
        if (itemIsPlaying) {
            voiceMessagePlayer.setProgressCallback(callback)
        }

        // itemId and file are captured at bind time, so the click acts on the message this cell
        // was last bound to.
        cell.voiceMessageView.playButtonHolder.setOnClickListener { v: View? ->
            if (voiceMessagePlayer.playingItemId == itemId) {
                val currentState = voiceMessagePlayer.playingState
                // A state that is neither PLAYING nor PAUSED leaves the click without any player
                // action; the adapter is still refreshed.
                if (currentState == PlayingState.PLAYING) {
                    voiceMessagePlayer.pause()
                } else if (currentState == PlayingState.PAUSED) {
                    voiceMessagePlayer.resume()
                }
            } else {
                // A different item is started, and the callback is set only after play.
                voiceMessagePlayer.play(itemId, file.getAbsolutePath())
                voiceMessagePlayer.setProgressCallback(callback)
            }
            // The full refresh rebinds visible cells, so the cell that was previously current
            // falls back to the play icon and zero progress.
            messagesListAdapter.notifyDataSetChanged()
        }
    }

    /**
     * A non-empty requestID wins; otherwise the numeric id is used. For example, requestID "" and
     * id 42 give "42". A null message throws.
     */
    private fun getItemId(message: Message?): String {
        val requestID = message!!.requestID
        return if (TextUtils.isEmpty(requestID)) message.id.toString() else requestID
    }

    /**
     * Deliberately empty: voice cells get no random inset.
     */
    override fun setRandomInset(containerParams: ViewGroup.MarginLayoutParams?, message: Message?) {}

    /**
     * The pause icon appears only for the current item while PLAYING. Paused or other items show
     * play.
     */
    private fun updateIcon(iconView: ImageView?, isCurrent: Boolean, playingState: PlayingState) {
        iconView!!.setImageResource(
            if (isCurrent && playingState == PlayingState.PLAYING)
                Images.pause_icon else Images.play_icon
        )
    }

    companion object {
        private const val TAG = "VoiceMessageCellConfigurator"

        /**
         * Returns "" for a null file or whenever setDataSource, extraction or toLong throws,
         * because exceptions are swallowed. A missing duration key is formatted as 0 ms.
         */
        private fun getDuration(file: File?): String {
            var result = ""
            if (file != null) {
                val mmr: MediaMetadataRetriever = MediaMetadataRetriever()
                try {
                    mmr.setDataSource(file.absolutePath)

                    val durationStr: String? = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    val millisecond: Long = durationStr?.toLong() ?: 0L
                    result = DateTimeUtils.formatDuration(millisecond)
                } catch (_: Exception) {
                } finally {
                    // Release has its own try, so a failure there cannot escape getDuration or
                    // hide the result already computed.
                    try {
                        mmr.release()
                    } catch (_: Exception) {
                    }
                }
            }
            return result
        }
    }
}
