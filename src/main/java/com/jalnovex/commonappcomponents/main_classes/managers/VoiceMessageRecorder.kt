/*
 * Records microphone audio to a file as mono HE-AAC in an MPEG-4 container, sampled at 44.1 kHz
 * and encoded at 96 kbps. startRecording sets up and starts a new MediaRecorder, and stopRecording
 * stops and releases it. currentPath keeps the output path and is cleared when either step fails,
 * so callers can check it after stopping to see whether a usable file exists.
 */
package com.jalnovex.commonappcomponents.main_classes.managers

import android.media.MediaRecorder
import android.util.Log
import com.jalnovex.commonappcomponents.main_classes.utils.Logger

class VoiceMessageRecorder {
    companion object {
        private const val TAG = "VoiceMessageRecorder"
    }
    private var mediaRecorder: MediaRecorder? = null

    private var verifyFilePath: String? = null
    val currentPath: String? get() = verifyFilePath

    fun startRecording(filePath: String?) {
        verifyFilePath = filePath
        mediaRecorder = MediaRecorder()
        // MediaRecorder needs this order: audio source, then output format, then encoder settings
        // and output file, all before prepare().
        mediaRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
        mediaRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        mediaRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC)
        mediaRecorder!!.setAudioChannels(1)
        mediaRecorder!!.setAudioSamplingRate(44100)
        mediaRecorder!!.setAudioEncodingBitRate(96000)
        mediaRecorder!!.setOutputFile(filePath)
        // Failures are only logged and not passed to the caller. currentPath then returns null.
        try {
            mediaRecorder!!.prepare()
            mediaRecorder!!.start()
        } catch (ex: Exception) {
            Logger.d(TAG, Log.getStackTraceString(ex))
            mediaRecorder!!.release()
            mediaRecorder = null
            verifyFilePath = null
        }
    }

    fun stopRecording() {
        mediaRecorder?.apply {
            try {
                // stop() throws a RuntimeException when no valid audio was captured, for example
                // right after start; the path is then cleared.
                stop()
            } catch (ex: RuntimeException) {
                Logger.d(TAG, Log.getStackTraceString(ex))
                verifyFilePath = null
            } finally {
                release()
            }
        }
        mediaRecorder = null
    }
}
