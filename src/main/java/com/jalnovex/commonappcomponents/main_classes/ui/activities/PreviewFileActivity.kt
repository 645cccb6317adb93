/*
 * Previews a local file whose path arrives under FILE_KEY. Images go into the image view: GIFs
 * through Glide, other images through Picasso, with the video view hidden. Any other file plays in
 * an ExoPlayer attached to the player view, and onDestroy stops and releases that player. Tapping
 * either view toggles the toolbar, and for video it also toggles the player controller. The share
 * button sends the same file with a MIME type from FileFormatsResolver.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.squareup.picasso.Picasso
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.placeInActivity
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.preview_file.PreviewFileView
import com.jalnovex.commonappcomponents.main_classes.utils.FileFormatsResolver
import com.jalnovex.commonappcomponents.main_classes.utils.Logger
import com.jalnovex.commonappcomponents.main_classes.utils.Utils
import java.io.File

class PreviewFileActivity : BaseCountingActivity() {
    companion object {
        const val FILE_KEY = "file-key"
        private const val TAG = "PreviewFileActivity"
    }

    lateinit var mainView: PreviewFileView

    /**
     * These getters read through mainView, so they are usable only after onCreate assigns it.
     */
    val imageView: ImageView get() = mainView.previewImageView
    val playerView: PlayerView get() = mainView.videoView

    private val fileFormatsResolver = FileFormatsResolver()
    /**
     * Set once from the intent, then read again by onShareClick.
     */
    private var filePath: String? = null
    /**
     * Set once in onCreate to pick the image or video path. The touch handlers also check it
     * before touching the player controller.
     */
    private var isImage = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainView = PreviewFileView(this)
        mainView.placeInActivity(this)

        mainView.shareClickListener = {
            onShareClick(null)
        }
        mainView.backClickListener = {
            onBackPressed()
        }

        filePath = intent.getStringExtra(FILE_KEY)
        Logger.d(TAG, "file path = $filePath")
        // The choice rests on FileFormatsResolver and the path alone. Every path that is not an
        // image goes to the player.
        isImage = fileFormatsResolver.isImage(filePath!!)

        if (isImage) {
            if (!TextUtils.isEmpty(filePath)) {
                // This is a case-sensitive suffix test: "a.gif" goes to Glide, while "a.GIF" goes
                // to Picasso.
                if (filePath!!.endsWith("gif")) {
                    Glide.with(this)
                            .asGif()
                            .load(filePath!!)
                            .into(imageView!!)
                } else {
                    val imageFile = File(filePath!!)
                    Picasso.get()
                            .load(imageFile)
                            .into(imageView!!)
                }
                // Taps on the image toggle the toolbar through onTouchedControl.
                imageView!!.setOnTouchListener { v, event ->
                    onTouchedControl(event)
                }
                // The video view is hidden only inside the non-empty check.
                playerView!!.visibility = View.GONE
            }
        } else {

            // After the assignment below, this player is reachable only through playerView.
            // onDestroy stops and releases it from there.
            val player = SimpleExoPlayer.Builder(this).build()

            val playerDataSourceFactory = DefaultDataSourceFactory(
                    this, Util.getUserAgent(this, "Callsapp"))
            val dashChunkSourceFactory = ProgressiveMediaSource.Factory(playerDataSourceFactory)
            // The local path is handed to ExoPlayer as a Uri.
            val uri = Uri.parse(filePath)

            val videoSource = dashChunkSourceFactory.createMediaSource(uri)
            // Playback starts on its own as soon as prepare has loaded enough data.
            player.setPlayWhenReady(true)
            player.prepare(videoSource)
            playerView!!.player = player

            // This is the same toggle as onTouchedControl. ACTION_DOWN flips the toolbar and the
            // controller together and consumes the event, and every other action returns false.
            playerView!!.setOnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    if (mainView.toolbarView.visibility == View.VISIBLE) {
                        mainView.toolbarView.visibility = View.GONE
                        if (!isImage) {
                            if (playerView!!.isControllerVisible) {
                                playerView!!.hideController()
                            }
                        }
                    } else {
                        mainView.toolbarView.visibility = View.VISIBLE
                        if (!isImage) {
                            if (!playerView!!.isControllerVisible) {
                                playerView!!.showController()
                            }
                        }
                    }
                    return@setOnTouchListener true
                } else {
                    return@setOnTouchListener false
                }

            }
            // Playback events do not show the controller. Once shown, it stays for 1,000,000 ms
            // (about 16.7 minutes), so in practice taps hide it.
            playerView!!.controllerAutoShow = false
            playerView!!.controllerShowTimeoutMs = 1000000
            // Shown at the start so the playback controls appear right away.
            playerView!!.showController()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // On the image path no player was ever set, so this is null and nothing is released.
        val player = playerView.player
        if (player != null) {
            // The player is stopped only while it is playing or loading, but it is released in
            // every case.
            if (player.isPlaying || player.isLoading) {
                player.stop()
            }
            player.release()
        }
    }

    /**
     * Returns true on ACTION_DOWN so the view consumes the press. The isImage checks keep image
     * previews from touching the player controller.
     */
    private fun onTouchedControl(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            if (mainView.toolbarView.visibility == View.VISIBLE) {
                mainView.toolbarView.visibility = View.GONE
                if (!isImage) {
                    if (playerView!!.isControllerVisible) {
                        playerView!!.hideController()
                    }
                }
            } else {
                mainView.toolbarView.visibility = View.VISIBLE
                if (!isImage) {
                    if (!playerView!!.isControllerVisible) {
                        playerView!!.showController()
                    }
                }
            }
            return true
        } else {
            return false
        }
    }

    /**
     * v is not read, and the share listener passes null. The file is shared as is, with the MIME
     * type taken from its path.
     */
    fun onShareClick(v: View?) {
        val file = File(filePath!!)
        val mimeType = fileFormatsResolver.getMimeTypeNative(filePath!!)
        Utils.shareFile(file, this, mimeType)
    }
}
