/*
 * Records a 720 by 720 front-camera video message into a given file. It places a CameraGLView
 * inside the supplied FrameLayout and feeds a MediaMuxerWrapper that has one video and one audio
 * encoder. The private state moves from IDLE to PROCESSING on startRecording, then to RECORDING
 * once the preview has started and the muxer has been prepared off the main thread. It goes back
 * to PROCESSING on stop and returns to IDLE when the muxer reports it has finished. Callers
 * forward onResume and onPause to the camera view, call startRecording, and later call
 * stopRecording or cancelRecording. A normal finish notifies the listener, while a cancelled one
 * deletes the output file and stays silent.
 */
package com.jalnovex.commonappcomponents.main_classes.managers

import android.hardware.Camera
import android.os.AsyncTask
import android.util.Log
import android.widget.FrameLayout

import com.serenegiant.audiovideosample.CameraGLView
import com.serenegiant.encoder.MediaAudioEncoder
import com.serenegiant.encoder.MediaEncoder
import com.serenegiant.encoder.MediaMuxerWrapper
import com.serenegiant.encoder.MediaVideoEncoder
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.utils.Logger

import java.io.File

class VideoMessageRecorder(private val cameraViewHolder: FrameLayout,
                           private val listener: VideoMessageRecorderListener)
    : MediaMuxerWrapper.OnMuxerFinishedListener,
        CameraGLView.OnCameraPreviewStartedListener
{
    interface VideoMessageRecorderListener
    {
        fun onVideoMessageRecorderFinished()
    }
    
    val TAG = "VideoMessageRecorder"
    
    // Path of the file being written. It is read when the muxer is built and again in
    // onMuxerFinished.
    var currentPath: String = ""
    
    private var state: State = State.IDLE
    // Reset by every start and set by cancelRecording. It decides whether onMuxerFinished notifies
    // the listener or deletes the file.
    private var isLastCanceled: Boolean = false
    
    private var cameraGLView: CameraGLView? = null
    private var mMuxer: MediaMuxerWrapper? = null
    
    fun onResume()
    {
        cameraGLView?.onResume()
    }

    fun onPause()
    {
        cameraGLView?.onPause()
    }
    
    fun startRecording(dest: File)
    {
        // Calls made during setup, recording or finishing are ignored.
        if(state != State.IDLE)
            return
        
        isLastCanceled = false
        state = State.PROCESSING
        
        // A new view is created on each start and removed again by releaseCamera.
        cameraGLView = CameraGLView(cameraViewHolder.context)
        cameraGLView!!.apply{
            // crop to fill the view
            scaleMode = 3
            setCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT)
            
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                                    FrameLayout.LayoutParams.MATCH_PARENT)
            
            cameraViewHolder.addView(this)
            
            setOnCameraPreviewStartedListener(this@VideoMessageRecorder)
            // Starting the preview is what triggers onCameraPreviewStarted, where the muxer is
            // built.
            onResume()
        }
        
        currentPath = dest.absolutePath
    }

    // Marks the result for deletion, then stops in the same way as stopRecording.
    fun cancelRecording()
    {
        isLastCanceled = true
        stopRecording()
    }
    
    fun stopRecording()
    {
        // Only a running recording is stopped; in IDLE or PROCESSING the call does nothing.
        if (state != State.RECORDING)
            return
    
        state = State.PROCESSING
        // Completion arrives later through onMuxerFinished, and state stays PROCESSING until then.
        mMuxer?.stopRecording()
    }

    override fun onMuxerFinished()
    {
        // Posted to C.appHandler, so the view removal, listener call and file deletion run on that
        // handler's thread.
        C.appHandler!!.post {
            state = State.IDLE
            
            // This also clears mMuxer, which lets the next start build a fresh muxer.
            releaseCamera()
            
            state = State.IDLE
    
            if(!isLastCanceled)
            {
                listener.onVideoMessageRecorderFinished()
            }
            else
            {
                try
                {
                    // Only exceptions are logged; the boolean result of delete is not checked.
                    val file = File(currentPath)
                    file.delete()
                }
                catch (ex: Exception)
                {
                    Logger.d(TAG, Log.getStackTraceString(ex))
                }
            }
        }
    }
    
    override fun onCameraPreviewStarted()
    {
        // The preview starts again on every resume; only a start still waiting for its muxer builds one.
        if (state != State.PROCESSING || mMuxer != null)
            return
        try
        {
            // The muxer writes to currentPath and reports back to this object when it finishes.
            mMuxer = MediaMuxerWrapper(currentPath, this)
            // The encoders are not stored here; the muxer passed to each constructor is their only
            // link.
            MediaVideoEncoder(mMuxer, mMediaEncoderListener, 720, 720)
            MediaAudioEncoder(mMuxer, mMediaEncoderListener)
            
            var prepared = false
            // The first lambda runs on the thread pool, and the second runs on the main thread in
            // onPostExecute.
            MediaEncoderPrepareTask(
                    {
                        try
                        {
                            mMuxer!!.prepare()
                            prepared = true
                        }
                        catch(ex: Exception)
                        {
                            Logger.d(TAG, Log.getStackTraceString(ex))
                        }
                    },
                    {
                        // A failed prepare releases the camera and returns to IDLE without calling
                        // the listener.
                        if (!prepared)
                        {
                            releaseCamera()
                            state = State.IDLE
                        }
                        else if (state == State.PROCESSING)
                        {
                            // Only here does state become RECORDING, which is the state
                            // stopRecording needs before it acts.
                            mMuxer!!.startRecording()
                            state = State.RECORDING
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
        catch (ex: Exception)
        {
            // An exception while creating the muxer or encoders ends setup, with the cleanup
            // posted to C.appHandler.
            C.appHandler!!.post {
                releaseCamera()
                state = State.IDLE
            }
            Logger.d(TAG, Log.getStackTraceString(ex))
        }
    }
    
    // Pauses the preview, drops the view and the muxer, and removes every child of the holder, not
    // only the camera view.
    private fun releaseCamera()
    {
        cameraGLView?.onPause()
        cameraViewHolder.removeAllViews()
        cameraGLView = null
        mMuxer = null
    }
    
    enum class State
    {
        RECORDING,
        IDLE,
        PROCESSING
    }
    
    // Runs action on a background thread, then onFinishedAction on the main thread.
    private class MediaEncoderPrepareTask(val action: () -> Unit, val onFinishedAction: () -> Unit) : AsyncTask<Void, Void, Void>()
    {
        override fun doInBackground(vararg params: Void?): Void?
        {
            action()
            return null
        }

        override fun onPostExecute(result: Void?)
        {
            onFinishedAction()
        }
    }
    
    // Hands the video encoder to the camera view once it is prepared and detaches it when it
    // stops; the audio encoder gets no such link.
    private val mMediaEncoderListener = object : MediaEncoder.MediaEncoderListener
    {
        override fun onPrepared(encoder: MediaEncoder)
        {
            Logger.d(TAG, "onPrepared:encoder=$encoder")
            if (encoder is MediaVideoEncoder)
                cameraGLView?.setVideoEncoder(encoder)
        }
        
        override fun onStopped(encoder: MediaEncoder)
        {
            Logger.d(TAG, "onStopped:encoder=$encoder")
            if (encoder is MediaVideoEncoder)
            {
                cameraGLView?.setVideoEncoder(null)
            }
        }
    }
}
