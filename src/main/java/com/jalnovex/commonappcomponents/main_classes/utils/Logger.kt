/*
 * Wraps android.util.Log and logs a null message as empty text; printException logs a throwable's
 * whole stack trace at error level.
 */
package com.jalnovex.commonappcomponents.main_classes.utils

import android.util.Log

object Logger {

    @JvmStatic
    fun d(tag: String?, message: String?) {
        Log.d(tag, message ?: "")
    }

    @JvmStatic
    fun e(tag: String?, message: String?) {
        Log.e(tag, message ?: "")
    }

    @JvmStatic
    fun printException(tag: String?, e: Throwable?) {
        Log.e(tag, Log.getStackTraceString(e))
    }
}
