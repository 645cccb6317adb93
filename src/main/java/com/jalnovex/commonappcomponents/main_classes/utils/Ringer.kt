/*
 * Rings the device according to its ringer mode: vibrate mode starts only a looping vibration,
 * normal mode may add vibration and plays a ringtone, and other modes start nothing. Vibration
 * runs on its own thread, while the ringtone is driven by a handler on a dedicated HandlerThread
 * that re-posts a message every 100 ms. Stopping interrupts the vibration thread but only raises a
 * flag for the ringtone, which the handler acts on at its next message.
 */
package com.jalnovex.commonappcomponents.main_classes.utils

import android.content.ContentResolver
import android.content.Context
import android.media.AudioManager
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.Vibrator
import android.provider.Settings

import com.jalnovex.commonappcomponents.main_classes.constants.Raws

class Ringer(private val context: Context) {

    companion object {

        const val PROGRESS_RING = 0

        private var instance: Ringer? = null

        private const val VIBRATE_LENGTH = 1000
        private const val PAUSE_LENGTH = 1000

        /**
         * returns the unique instance of Ringer, creating it if needed
         * @param context used to create the instance
         * @return the ringer
         */
        fun getRinger(context: Context): Ringer {
            // Not locked; the init block also stores each new Ringer here, so constructing one
            // directly replaces the shared instance.
            if (instance == null) {
                instance = Ringer(context)
            }
            return instance!!
        }
    }

    var customRingtoneUri: Uri? = null

    var ringerThread: HandlerThread = HandlerThread("RingerThread")

    var vibrator: Vibrator = this.context.getSystemService(
        Context.VIBRATOR_SERVICE
    ) as Vibrator

    var vibratorThread: VibratorThread? = null
    private val ringerWorker: RingWorkerHandler


    init {
        instance = this
        // The thread is started before its looper is read, since an unstarted HandlerThread has no
        // looper for the handler.
        this.ringerThread.start()
        this.ringerWorker = RingWorkerHandler(ringerThread.looper)
    }

    /**
     * Each sleep of 2000 ms covers the 1000 ms pulse plus a 1000 ms pause; an interrupt ends the
     * loop and the finally block cancels any running pulse.
     */
    inner class VibratorThread : Thread() {
        override fun run() {
            try {
                while (true) {
                    vibrator.vibrate(VIBRATE_LENGTH.toLong())
                    sleep((VIBRATE_LENGTH + PAUSE_LENGTH).toLong())
                }
            } catch (_: InterruptedException) {
            } finally {
                vibrator.cancel()
            }
        }
    }

    private inner class RingWorkerHandler(looper: Looper?) : Handler(looper!!) {
        private var ringtone: Ringtone? = null
        private var askedStopped = false


        /**
         * Only posts the first message when a ringtone is set, switching the audio mode to
         * ringtone first.
         */
        fun startRinging(audioManager: AudioManager) {
            if (ringtone != null) {
                val msg = ringerWorker.obtainMessage(PROGRESS_RING)
                msg.arg1 = PROGRESS_RING
                audioManager.mode = AudioManager.MODE_RINGTONE
                ringerWorker.sendMessage(msg)
            }
        }

        /**
         * Stops any ringtone already held and clears the stop flag, so a new ring overrides a stop
         * request not yet handled.
         */
        @Synchronized
        fun setRingtone(ringtone: Ringtone?) {
            if (this.ringtone != null) {
                this.ringtone!!.stop()
            }
            this.ringtone = ringtone
            askedStopped = false
        }

        @Synchronized
        fun askStop() {
            askedStopped = true
        }

        @Synchronized
        fun isStopped(): Boolean {
            // Reports stopped as soon as stop is asked, before the handler has silenced the
            // ringtone.
            return askedStopped || ringtone == null
        }

        override fun handleMessage(msg: Message) {
            // A null ringtone ends the polling loop because no further message is posted.
            if (ringtone == null)
                return
            when (msg.arg1) {
                PROGRESS_RING -> {
                    synchronized(this) {
                        // Checked under the lock so it cannot interleave with setRingtone;
                        // returning without posting ends the loop.
                        if (askedStopped) {
                            ringtone!!.stop()
                            ringtone = null
                            return
                        }
                    }
                    if (ringtone != null) {
                        // Polled every 100 ms, so a ringtone that finished playing restarts and
                        // repeats until stopped.
                        if (!ringtone!!.isPlaying)
                            ringtone!!.play()
                        val newMsg = ringerWorker.obtainMessage(PROGRESS_RING)
                        msg.arg1 = PROGRESS_RING
                        ringerWorker.sendMessageDelayed(newMsg, 100)
                    }
                }
            }
        }
    }

    fun ring(ringtoneUri: Uri?) {
        @Suppress("NAME_SHADOWING")
        var ringtoneUri = ringtoneUri
        synchronized(this) {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val ringerMode = audioManager.ringerMode
            when (ringerMode) {
                AudioManager.RINGER_MODE_VIBRATE -> {
                    if (vibratorThread == null) {
                        vibratorThread = VibratorThread()
                        vibratorThread!!.start()
                    }
                }

                AudioManager.RINGER_MODE_NORMAL -> {

                    // Up to API 22 the deprecated per-type vibrate setting is read; later the
                    // system VIBRATE_WHEN_RINGING value, treated as off when absent.
                    if (
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ON ||
                                    audioManager.getVibrateSetting(
                                        AudioManager.VIBRATE_TYPE_RINGER
                                    ) == AudioManager.VIBRATE_SETTING_ONLY_SILENT
                        } else
                            Settings.System.getInt(
                                context.contentResolver,
                                Settings.System.VIBRATE_WHEN_RINGING,
                                0
                            ) == 1
                    ) {
                        if (vibratorThread == null) {
                            vibratorThread = VibratorThread()
                            vibratorThread!!.start()
                        }
                    }

                    // A null URI means the default ringtone; if that lookup throws, a silent raw
                    // resource of this app is used.
                    if (ringtoneUri == null) {
                        try {
                            ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(
                                context.applicationContext,
                                RingtoneManager.TYPE_RINGTONE
                            )
                        } catch (e: Exception) {
                            ringtoneUri = Uri.parse(
                                (ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.packageName + Raws.silence)
                            )
                        }
                    }
                    val ringtone = RingtoneManager.getRingtone(context, ringtoneUri)
                    ringerWorker.setRingtone(ringtone)
                    ringerWorker.startRinging(audioManager)
                }
            }
        }
    }

    fun isRinging(): Boolean {
        // True while a ringtone is held and not asked to stop, or while a vibration thread exists.
        return !ringerWorker.isStopped() || vibratorThread != null
    }

    fun stopRing() {
        synchronized(this) {
            stopVibrator()
            stopRinger()
        }
    }

    private fun stopRinger() {
        ringerWorker.askStop()
    }

    private fun stopVibrator() {
        if (vibratorThread != null) {
            vibratorThread!!.interrupt()
            try {
                // Waits at most 250 ms, then drops the reference regardless so a later ring can
                // start a new thread.
                vibratorThread!!.join(250)
            } catch (_: InterruptedException) {
            }
            vibratorThread = null
        }
    }
}
