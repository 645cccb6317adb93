/*
 * Caches the density and ANDROID_ID in fields that only init writes; before init runs, density
 * reads 1.
 */
package com.jalnovex.commonappcomponents.main_classes.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import com.jalnovex.commonappcomponents.main_classes.constants.C

/**
 * The device's screen density and id, read once at start (AppImpl calls init).
 */
object AndroidUtils {
    var density = 1f
        private set

    private var deviceId = ""

    @SuppressLint("HardwareIds")
    fun init(context: Context) {
        density = context.resources.displayMetrics.density
        deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }

    /**
     * Uses the given context's current density rather than the cached field, and a null context
     * falls back to C.appContext. For example, 10dp at density 2.0 gives 20f.
     */
    fun dpToPx(context: Context?, dp: Float): Float =
        dp * (context ?: C.appContext!!).resources.displayMetrics.density

    fun getDeviceId(): String = deviceId
}
