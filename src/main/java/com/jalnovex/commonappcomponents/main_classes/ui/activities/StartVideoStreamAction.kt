/*
 * Asks the SIP library to start the video stream for the controller's call 500 ms later on the app
 * handler, and skips the start if the library is null by then.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import com.jalnovex.commonappcomponents.main_classes.calls.CallsService
import com.jalnovex.commonappcomponents.main_classes.calls.InCallController
import com.jalnovex.commonappcomponents.main_classes.constants.C

internal class StartVideoStreamAction(private val inCallController: InCallController) : (() -> Unit) {
    override fun invoke() {
        C.appHandler!!.postDelayed({
            // The library and the session id are read when the delayed task runs, not when invoke
            // is called.
            val lib = CallsService.sipLib
            if (lib != null) {
                lib.startVidStreamForCall(inCallController.call.sessionId)
            }
        }, 500)
    }
}
