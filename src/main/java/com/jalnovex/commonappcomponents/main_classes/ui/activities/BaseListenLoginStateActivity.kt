/*
 * Activity base that follows LoginManager state through EventBus events and remembers the latest
 * state for subclasses. While the state is ERROR it shows an error dialog with a "Try again"
 * action, and any other state dismisses that dialog.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.events.LoginManagerEvent
import com.jalnovex.commonappcomponents.main_classes.managers.LoginManager
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.AlertDialogController
import org.greenrobot.eventbus.Subscribe

abstract class BaseListenLoginStateActivity : BaseCountingActivity() {

    protected var currentLoginState = LoginManager.State.DISCONNECTED
    private var dialogController: AlertDialogController? = null

    @Subscribe
    fun event(event: Any?) {
        if (event is LoginManagerEvent) {
            onStateUpdated(event.state)
        }
    }

    protected open fun onStateUpdated(state: LoginManager.State) {
        currentLoginState = state
        if (state == LoginManager.State.ERROR) {
            val actions = arrayOf(
                AlertDialogController.AlertAction("Try again") {
                    LoginManager.inForeground()
                })
            // Hiding the previous dialog first keeps repeated ERROR events from stacking dialogs;
            // the retry action calls LoginManager.inForeground().
            dialogController?.hide()
            dialogController = AlertDialogController(this, null, R.string.error.stringFromRes(), actions, null);
            dialogController?.show();
        } else {
            dialogController?.let {
                dialogController?.hide()
                dialogController = null
            }
        }
    }
}
