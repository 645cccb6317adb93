/*
 * Lets the user pick how to sign in: scan a QR code, log in with a password, or register a new
 * account. An optional start message from the launching Intent is shown first in a dialog with a
 * single OK action. QR scanning and the API calls that follow it are delegated to
 * LoginLinkOrQrCodeHandler, which receives every activity result except a successful registration,
 * plus every API success and error callback.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.tasks.BaseApiTask
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.AlertDialogController
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.placeInActivity
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.select_login_type.SelectLoginTypeView
import com.jalnovex.commonappcomponents.main_classes.utils.LoginLinkOrQrCodeHandler

class SelectLoginTypeActivity : BaseActivity() {
    /**
     * Set in onCreate before any listener is attached, and used by onActivityResult and both API
     * callbacks.
     */
    lateinit var linkOrQrCodeHandler: LoginLinkOrQrCodeHandler

    lateinit var mainView: SelectLoginTypeView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mainView = SelectLoginTypeView(this)
        mainView.placeInActivity(this)

        // A missing or empty message shows no dialog.
        intent.getStringExtra(LoginActivity.MESSAGE_ON_START_KEY)?.apply {
            if (!TextUtils.isEmpty(this)) {
                AlertDialogController(
                    this@SelectLoginTypeActivity,
                    message = this,
                    actions = arrayOf(
                        AlertDialogController.AlertAction("OK") {}
                    )
                )
                    .show()
            }
        }

        linkOrQrCodeHandler = LoginLinkOrQrCodeHandler(this)
        mainView.innerHolder.qrCodeButton.setOnClickListener { linkOrQrCodeHandler.startQrCodeActivity() }
        mainView.innerHolder.loginPasswordButton.setOnClickListener { startActivity(Intent(this, LoginActivity::class.java)) }
        mainView.innerHolder.createAccountButton.setOnClickListener {
            // Request code 12 is what onActivityResult checks to recognise the registration
            // result.
            startActivityForResult(Intent(this, RegistrationActivity::class.java), 12)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A finished registration passes its extras on to the login screen
        if (requestCode == 12 && resultCode == Activity.RESULT_OK && data?.extras != null) {
            val intent = Intent(this, LoginActivity::class.java)

            // Each extra is copied with getStringExtra, so a value that is not a String reaches
            // LoginActivity as null.
            data.extras!!.keySet().forEach {
                intent.putExtra(it, data.getStringExtra(it))
            }

            startActivity(intent)
        } else {
            // Failed or cancelled registrations, registrations returning no extras, and all other
            // results such as the QR scanner's go to the handler.
            linkOrQrCodeHandler.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * super runs first, then the handler gets the same task and response.
     */
    override fun onApiResultSuccess(task: BaseApiTask, response: NetworkResponse) {
        super.onApiResultSuccess(task, response)

        linkOrQrCodeHandler.onApiResultSuccess(task, response)
    }

    override fun onApiResultError(task: BaseApiTask, response: NetworkResponse) {
        super.onApiResultError(task, response)

        linkOrQrCodeHandler.onApiResultError(task, response)
    }

    companion object
}
