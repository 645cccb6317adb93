// Stand-in for serenegiant's audio encoder (see MediaEncoder).
package com.serenegiant.encoder

class MediaAudioEncoder(muxer: MediaMuxerWrapper?, listener: MediaEncoderListener?) : MediaEncoder(muxer, listener)
