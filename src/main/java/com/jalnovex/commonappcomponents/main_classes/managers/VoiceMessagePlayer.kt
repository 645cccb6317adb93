/*
 * Plays one voice message at a time through a single shared ExoPlayer and reports how far it has
 * got. play() builds a progressive media source from the URL, prepares the player, registers the
 * state listener once and starts playback. Each state change calls updateProgressBar, which stores
 * the fraction played, notifies the callback, rewinds at the end and reschedules itself on the app
 * handler while playback is wanted. setProgressCallback attaches to the current item, so it only
 * works after play().
 */
package com.jalnovex.commonappcomponents.main_classes.managers

import android.net.Uri
import android.os.Handler
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.jalnovex.commonappcomponents.main_classes.constants.C

class VoiceMessagePlayer private constructor() {

    companion object {
        private const val TAG = "VoiceMessagePlayer"

        private var sInstance: VoiceMessagePlayer? = null

        private const val DELAY_MS = 200L

        /**
         * Get single instance of the voice message player
         * @return player object
         */
        val instance: VoiceMessagePlayer
            get() {
                // Created on first access; later calls return the same object, so the ExoPlayer
                // below is built only once.
                if (sInstance == null) sInstance = VoiceMessagePlayer()
                return sInstance as VoiceMessagePlayer
            }
    }

    enum class PlayingState {
        PLAYING, PAUSED, UNDEFINED
    }

    private val progressHandler: Handler? = C.appHandler
    private val updateProgressAction = Runnable {
        updateProgressBar()
    }

    private val playerEventsListener: Player.EventListener = object : Player.EventListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            updateProgressBar()
        }
    }

    /**
     * Throws if C.appContext is still null when the singleton is first created.
     */
    private val player = SimpleExoPlayer.Builder(C.appContext!!).build()
    private var currentItem: PlayingItem? = null

    /**
     * Play voice message from the given url
     * @param url media url
     */
    fun play(itemId: String, url: String?) {
        val context = C.appContext!!

        val userAgent = Util.getUserAgent(context, "Callsapp")

        val dataSourceFactory = DefaultDataSourceFactory(context, userAgent)
        val audioSource: MediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(Uri.parse(url))

        player.prepare(audioSource)
        // Removing before adding keeps exactly one registration when play() is called repeatedly.
        player.removeListener(playerEventsListener)
        player.addListener(playerEventsListener)
        // A new item replaces the old one, dropping its progress and callback, so any callback
        // must be set again after this call.
        currentItem = PlayingItem().apply { mId = itemId }
        resume()
    }

    fun pause() {
        player.playWhenReady = false
        currentItem?.mPlayingState = PlayingState.PAUSED
    }

    fun resume() {
        player.playWhenReady = true
        currentItem?.mPlayingState = PlayingState.PLAYING
    }

    /**
     * Has no effect before the first play(), because there is no current item yet.
     */
    fun setProgressCallback(callback: TimerCallbackUpdate?) { currentItem?.mTimerCallbackUpdate = callback }

    val progress: Float get() = currentItem?.progress ?: 0f
    val playingItemId: String get() = currentItem?.mId ?: ""
    val playingState: PlayingState get() = currentItem?.mPlayingState ?: PlayingState.UNDEFINED

    private fun updateProgressBar() {
        val playerDuration = player.duration //max progress
        val playerPosition = player.currentPosition//current progress
        val item = currentItem
        if (item != null) {
            // For example, position 3000 ms of a 12000 ms message gives 0.25.
            item.progress = (playerPosition.toFloat()/playerDuration)
            val callback = item.mTimerCallbackUpdate
            if (callback != null) {
                // Reports PAUSED once the end is reached, even though playWhenReady may still be
                // true at that moment.
                val state = if (player.playWhenReady && (item.progress < 1f)) PlayingState.PLAYING else PlayingState.PAUSED;
                callback.onPlayerTimerUpdate(item.progress, state)
                item.mPlayingState = state
                // Rewinds and stops at the end so the next resume starts from the beginning; this
                // only happens when a callback is set.
                if (item.progress >= 1f) {
                    player.seekTo(0)
                    player.playWhenReady = false
                }
            }
        }

        // Remove scheduled updates.
        progressHandler!!.removeCallbacks(updateProgressAction)
        // Schedule an update if necessary.
        val playbackState = player.playbackState
        // Once playback is not wanted, or the player is idle or ended, the loop stops until the
        // listener fires again.
        if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED && player.playWhenReady) {
            var delayMs = 0L
            if (player.playWhenReady && playbackState == Player.STATE_READY) {
                // Align the next update with the playback position.
                var timeUntilNextFullSecondMs = DELAY_MS - playerPosition % DELAY_MS
                if (timeUntilNextFullSecondMs < (DELAY_MS / 5)) timeUntilNextFullSecondMs += DELAY_MS

                delayMs = timeUntilNextFullSecondMs
            } else {
                // While buffering, it polls at a fixed 200 ms.
                delayMs = DELAY_MS
            }
            progressHandler.postDelayed(updateProgressAction, delayMs)
        }
    }

    interface TimerCallbackUpdate {
        fun onPlayerTimerUpdate(percent: Float, playingState: PlayingState)
    }

    /**
     * State for the message started by the latest play(); progress is a fraction from 0 to 1.
     */
    private inner class PlayingItem {
        var mId: String = ""
        var progress: Float = 0f
        var mTimerCallbackUpdate: TimerCallbackUpdate? = null
        var mPlayingState: PlayingState = PlayingState.UNDEFINED
    }

}
