/*
 * Shows the dialog from AppUtils, built with a StartVideoStreamAction for this controller's call
 * as one callback and NoOpAction as the other.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import com.jalnovex.commonappcomponents.main_classes.calls.InCallController
import com.jalnovex.commonappcomponents.main_classes.utils.AppUtils

internal class ShowDecideVideoDialogAction(private val activity: InCallActivity,
                                           private val inCallController: InCallController) : (() -> Unit) {
    override fun invoke() {
        val dialog = AppUtils.getDecideVideoDialog(activity,
                StartVideoStreamAction(inCallController), NoOpAction)
        dialog.show()
    }
}
