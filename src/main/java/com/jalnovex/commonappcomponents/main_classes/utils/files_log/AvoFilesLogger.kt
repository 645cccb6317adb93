package com.jalnovex.commonappcomponents.main_classes.utils.files_log

import android.content.Context
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

/**
 * Appends SIP and push events, with their time, to files/logs/sip.log; the file is started again
 * once it passes MAX_SIZE. Writes run on one background thread, in order.
 */
object AvoFilesLogger {
    private const val MAX_SIZE = 1024 * 1024
    private val executor = Executors.newSingleThreadExecutor()
    private val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
    private var sipLog: File? = null

    fun init(context: Context) {
        val dir = File(context.filesDir, "logs")
        dir.mkdirs()
        sipLog = File(dir, "sip.log")
    }

    fun logSip(message: String) {
        val file = sipLog ?: return
        val line = "${synchronized(format) { format.format(Date()) }} $message\n"
        executor.execute {
            try {
                if (file.length() > MAX_SIZE) file.delete()
                file.appendText(line)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
