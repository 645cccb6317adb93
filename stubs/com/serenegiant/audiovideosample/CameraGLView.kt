// Stand-in for serenegiant's camera preview view (the camera is a device, absent off a phone): a
// plain view that "opens" the camera on onResume, telling its listener the preview has started,
// and "closes" it on onPause. The frames themselves come from the file the run chose (see
// MediaMuxerWrapper.recordedVideo).
package com.serenegiant.audiovideosample

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import com.serenegiant.encoder.MediaVideoEncoder

class CameraGLView(context: Context) : View(context) {

    interface OnCameraPreviewStartedListener {
        fun onCameraPreviewStarted()
    }

    var scaleMode = 0
    var cameraId = 0
        private set
    var videoEncoder: MediaVideoEncoder? = null
        private set
    private var listener: OnCameraPreviewStartedListener? = null
    private var previewing = false

    fun setCameraId(id: Int) {
        cameraId = id
    }

    fun setOnCameraPreviewStartedListener(listener: OnCameraPreviewStartedListener?) {
        this.listener = listener
    }

    fun setVideoEncoder(encoder: MediaVideoEncoder?) {
        videoEncoder = encoder
    }

    /** Opens the camera; the listener hears once per opening, after this call returns. */
    fun onResume() {
        if (previewing) return
        previewing = true
        Handler(Looper.getMainLooper()).post { if (previewing) listener?.onCameraPreviewStarted() }
    }

    fun onPause() {
        previewing = false
    }
}
