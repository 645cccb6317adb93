/*
 * Serialises runtime permission requests so that only one system prompt or rationale menu is open
 * at a time. Pending requests wait in a FIFO queue whose head is the one being asked. The activity
 * must forward onRequestPermissionsResult here, where the head is polled and answered. The queue
 * is then drained again on C.appHandler.
 */
package com.jalnovex.commonappcomponents.main_classes.utils.permissions

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.ui.tools.OptionsMenuController
import java.util.LinkedList
import java.util.Queue

class PermissionRequestManager(private val activity: Activity) {

    /**
     * This suffix on a SharedPreferences key marks that a permission was asked for before.
     */
    private val requested = "-requested"
    private val queue: Queue<PermissionRequest> = LinkedList<PermissionRequest>()
    /**
     * This is true while a prompt or rationale menu is open. Later requests only enqueue until it
     * is cleared.
     */
    var inProgress: Boolean = false

    /**
     * Returns true when the permission is already held, or the device is below Android M; in that
     * case this method does not invoke the callback. Returns false after enqueuing, and the
     * callback fires later.
     */
    fun checkPermission(permission: PermissionRequest, callback: ((Boolean) -> Unit)? = null): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.checkSelfPermission(permission.permission) == PackageManager.PERMISSION_GRANTED) {
            checkPermissionsInQueue()
        }
        else {
            permission.callback = callback
            queue.add(permission)
            if (!inProgress) {
                inProgress = true
                val requestFunc = {
                    activity.requestPermissions(arrayOf(permission.permission), 0)
                    setRequested(permission.permission, activity)
                }
                // Uses non-short-circuit or. The rationale menu appears on the first request ever,
                // or when the system asks for an explanation.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission.permission)
                        or !requestedEarlier(permission.permission, activity)) {
                    OptionsMenuController(
                        activity, arrayOf(OptionsMenuController.OptionsItem(R.string.continnue_no_excl.stringFromRes()) { requestFunc() }),
                        permission.explanation,
                        R.string.permission_request.stringFromRes(),
                        { inProgress = false; queue.poll(); callback?.invoke(false); checkPermissionsInQueue() }
                    ).show()
                }
                else {
                    requestFunc()
                }
            }
            return false
        }
        return true
    }

    private fun requestedEarlier(permission: String, activity: Activity): Boolean {
        return activity.getSharedPreferences(activity.packageName, Context.MODE_PRIVATE)
				.getBoolean(permission + requested, false)
    }

    private fun setRequested(permission: String, activity: Activity) {
        activity.getSharedPreferences(activity.packageName, Context.MODE_PRIVATE).edit().putBoolean(permission + requested, true).apply()
    }

    /**
     * The requestCode is ignored; the answer belongs to the queue head. An empty grantResults, as
     * when the prompt is interrupted, counts as denied.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        inProgress = false
        val request = queue.poll()
        request?.apply {
            if (grantResults.isNotEmpty()) {
                callback?.invoke(grantResults[0] == PackageManager.PERMISSION_GRANTED)
            } else {
                callback?.invoke(false)
            }
            checkPermissionsInQueue()
        }
    }

    private fun checkPermissionsInQueue() {
        // The drain is posted rather than run inline, so it runs after the current callback
        // returns. C.appHandler must be non-null.
        C.appHandler!!.post {
            if (!inProgress) {
                val peek = queue.poll()
                if (peek != null) {
                    // The others wait behind peek, so a request that it starts is the queue head.
                    val waiting = queue.toList()
                    queue.clear()
                    // If the permission is granted, the caller is answered here. For a queue of A
                    // and B where A is granted: A's callback receives true, B is re-added, and a
                    // new drain posted by checkPermission handles B.
                    if (checkPermission(peek, peek.callback)) {
                        peek.callback?.invoke(true)
                    }
                    queue.addAll(waiting)
                }
            }
        }
    }
}
