// Stand-in for serenegiant's media encoders: an encoder joins its muxer when built and tells its
// listener when the muxer prepares and stops it.
package com.serenegiant.encoder

abstract class MediaEncoder(protected val muxer: MediaMuxerWrapper?, private val listener: MediaEncoderListener?) {

    interface MediaEncoderListener {
        fun onPrepared(encoder: MediaEncoder)
        fun onStopped(encoder: MediaEncoder)
    }

    init {
        muxer?.addEncoder(this)
    }

    internal fun prepare() {
        listener?.onPrepared(this)
    }

    internal fun stop() {
        listener?.onStopped(this)
    }
}
