/*
 * Screen for logging in with a link or QR code: it builds LinkLoginView, hides the learn-more
 * button, shows an optional start message in a one-button dialog and wires the QR button to
 * LoginLinkOrQrCodeHandler. Activity results and API success and error callbacks go to the base
 * class first, then to that same handler. The handler is lateinit, so it must be set in onCreate
 * before any of these callbacks arrive.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.tasks.BaseApiTask
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.AlertDialogController
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.placeInActivity
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.link_login_view.LinkLoginView
import com.jalnovex.commonappcomponents.main_classes.utils.LoginLinkOrQrCodeHandler

class LinkLoginActivity : BaseActivity(){

    companion object {}

    lateinit var mainView : LinkLoginView
    lateinit var linkOrQrHandler : LoginLinkOrQrCodeHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainView = LinkLoginView(this)
        mainView.placeInActivity(this)

        // INVISIBLE keeps the button's layout space, unlike GONE.
        mainView.learnMoreButton.visibility = View.INVISIBLE

        val messageOnStart = intent.getStringExtra(LoginActivity.MESSAGE_ON_START_KEY)
        // TextUtils.isEmpty is true for both null and "", so the dialog appears only for a
        // non-empty message.
        if (TextUtils.isEmpty(messageOnStart).not())
            AlertDialogController(
                activity = this,
                message = messageOnStart,
                actions = arrayOf(AlertDialogController.AlertAction(
                    title = "OK"
                    ) {}
                ))
                .show()

        linkOrQrHandler = LoginLinkOrQrCodeHandler(this)

        mainView.qrCodeButton.setOnClickListener { linkOrQrHandler.startQrCodeActivity() }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The handler is called on every result and is given the request code along with the
        // result code and data.
        linkOrQrHandler.onActivityResult(requestCode, resultCode,data)
    }

    override fun onApiResultSuccess(task: BaseApiTask, response: NetworkResponse) {
        super.onApiResultSuccess(task, response)
        linkOrQrHandler.onApiResultSuccess(task,response)
    }

    /**
     * Errors reach the handler after the base class's own error handling.
     */
    override fun onApiResultError(task: BaseApiTask, response: NetworkResponse) {
        super.onApiResultError(task, response)
        linkOrQrHandler.onApiResultError(task,response)
    }
}
