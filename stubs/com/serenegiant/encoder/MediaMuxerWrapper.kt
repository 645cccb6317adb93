// Stand-in for serenegiant's muxer (the camera and microphone are devices): prepare() prepares its
// encoders, startRecording() starts once, and stopRecording() stops the encoders, writes the
// recording to the output path and tells the listener, on another thread as the real muxer does.
// The recording is the file the run chose (MediaMuxerWrapper.recordedVideo, or the system property
// "camera.video.file"); with none, no output file is written.
package com.serenegiant.encoder

import java.io.File

class MediaMuxerWrapper(val outputPath: String, private val listener: OnMuxerFinishedListener?) {

    interface OnMuxerFinishedListener {
        fun onMuxerFinished()
    }

    private val encoders = ArrayList<MediaEncoder>()
    var isStarted = false
        private set

    internal fun addEncoder(encoder: MediaEncoder) {
        encoders.add(encoder)
    }

    fun prepare() {
        encoders.forEach { it.prepare() }
    }

    fun startRecording() {
        isStarted = true
    }

    fun stopRecording() {
        if (!isStarted) return
        isStarted = false
        Thread {
            encoders.forEach { it.stop() }
            val source = (recordedVideo ?: System.getProperty("camera.video.file"))?.let { File(it) }
            if (source != null && source.exists()) source.copyTo(File(outputPath), overwrite = true)
            listener?.onMuxerFinished()
        }.start()
    }

    companion object {
        /** The file that stands for what the camera recorded; null falls back to the system property. */
        @JvmStatic
        var recordedVideo: String? = null
    }
}
