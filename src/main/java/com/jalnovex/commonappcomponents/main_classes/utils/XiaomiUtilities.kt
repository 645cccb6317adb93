package com.jalnovex.commonappcomponents.main_classes.utils

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.os.Process

import com.jalnovex.commonappcomponents.main_classes.constants.C

/**
 * MIUI checks: whether the device runs MIUI, whether one of its own app-ops permissions (such as
 * 10020, show on lock screen) is granted, and the intent of its permission editor for this app.
 */
object XiaomiUtilities {

    @JvmStatic
    fun isMIUI(): Boolean = !getSystemProperty("ro.miui.ui.version.name").isNullOrEmpty()

    /**
     * MIUI's extra app-ops are not in the SDK, so checkOpNoThrow is reached by reflection; where it
     * is missing, the permission counts as granted.
     */
    @JvmStatic
    fun isCustomPermissionGranted(permission: Int): Boolean {
        val context = C.appContext ?: return true
        return try {
            val ops = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val method = AppOpsManager::class.java.getMethod(
                "checkOpNoThrow", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java)
            method.invoke(ops, permission, Process.myUid(), context.packageName) as Int == AppOpsManager.MODE_ALLOWED
        } catch (e: Exception) {
            true
        }
    }

    /**
     * The MIUI permission editor for this app, or null off MIUI.
     */
    @JvmStatic
    fun getPermissionManagerIntent(): Intent? {
        val context = C.appContext ?: return null
        if (!isMIUI()) return null
        return Intent("miui.intent.action.APP_PERM_EDITOR")
            .putExtra("extra_package_uid", Process.myUid())
            .putExtra("extra_pkgname", context.packageName)
    }

    private fun getSystemProperty(key: String): String? = try {
        Class.forName("android.os.SystemProperties").getMethod("get", String::class.java).invoke(null, key) as String?
    } catch (e: Exception) {
        null
    }
}
