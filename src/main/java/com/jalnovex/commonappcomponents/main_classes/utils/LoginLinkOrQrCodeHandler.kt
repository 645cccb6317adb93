/*
 * Turns a login account into a call to LoginFlow.onAuthorized, whether the account comes from the
 * launching intent or from a scanned QR code. The host activity must forward onActivityResult so
 * the scan result is seen, and must forward the API success and error callbacks so LoginFlow
 * receives those results.
 */
package com.jalnovex.commonappcomponents.main_classes.utils

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.tasks.AuthTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.BaseApiTask
import com.jalnovex.commonappcomponents.main_classes.constants.Constants
import com.jalnovex.commonappcomponents.main_classes.ui.activities.BaseActivity
import com.jalnovex.commonappcomponents.main_classes.ui.activities.ScanQrCodeActivity
import com.jalnovex.commonappcomponents.main_classes.utils.flow.LoginFlow

class LoginLinkOrQrCodeHandler(val activity: BaseActivity) {

    /**
     * Declared before init because property initializers run in declaration order, and init
     * already uses loginFlow.
     */
    private val loginFlow = LoginFlow(activity)

    init {
        // The safe cast turns a missing extra, or one of another type, into null, so login only
        // continues at construction time when a real account was passed.
        val account = activity.intent.getSerializableExtra(SIP_ACCOUNT_KEY) as? AuthTask.SipAccount
        if (account != null) {
            loginFlow.onAuthorized(account)
        }
    }

    fun startQrCodeActivity() {
        val scanQRIntent = Intent(activity, ScanQrCodeActivity::class.java)
        activity.startActivityForResult(scanQRIntent, SCAN_QR_REQUEST_CODE)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful result for the scan request started by startQrCodeActivity is handled;
        // other request codes are ignored here.
        if (requestCode == SCAN_QR_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            val decodedQrString = data.getStringExtra("scanned_code")
            // Strings without the login scheme are dropped. The scheme is removed wherever it
            // occurs, and the rest goes to DeepLinkHandler; if decoding gives null, nothing
            // further happens.
            if (decodedQrString != null && !TextUtils.isEmpty(decodedQrString) && decodedQrString.contains(Constants.loginScheme)) {
                val encodedQrString = decodedQrString.replace(Constants.loginScheme, "")
                val account = DeepLinkHandler().decodeLink(encodedQrString)
                if (account != null) {
                    loginFlow.onAuthorized(account)
                }
            }
        }
    }

    fun onApiResultSuccess(task: BaseApiTask, response: NetworkResponse) {
        loginFlow.onApiResultSuccess(task, response)
    }

    fun onApiResultError(task: BaseApiTask, response: NetworkResponse) {
        loginFlow.onApiResultError(task, response)
    }

    companion object {

        const val SCAN_QR_REQUEST_CODE = 1
        const val SIP_ACCOUNT_KEY = "sip-account"
    }
}
