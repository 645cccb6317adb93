// Stand-in for serenegiant's video encoder (see MediaEncoder): the frame size it was asked for.
package com.serenegiant.encoder

class MediaVideoEncoder(muxer: MediaMuxerWrapper?, listener: MediaEncoderListener?, val width: Int, val height: Int) :
    MediaEncoder(muxer, listener)
