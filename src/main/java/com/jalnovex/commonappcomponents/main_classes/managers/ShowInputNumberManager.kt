/*
 * Counts calls to manageIn and, on every second one, asks the user whether to add a phone number,
 * unless they have chosen never to be asked again. The counter and the never-show flag live in
 * private shared preferences named after the package. isShown keeps a second dialog from opening
 * before the first is answered. Each of the three answers clears isShown: only the first opens
 * phone validation with the stored extension id and SIP password, and only the third writes the
 * never-show flag.
 */
package com.jalnovex.commonappcomponents.main_classes.managers

import android.app.Activity
import android.content.Context
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.AlertDialogController
import com.jalnovex.commonappcomponents.main_classes.utils.Utils

object ShowInputNumberManager {
    private const val NEVER_SHOW_KEY = "never-show"
    private const val LOGIN_COUNT_KEY = "login-count"
    internal var isShown = false

    fun manageIn(activity: Activity) {
        if (isShown) return
        val sp = activity.getSharedPreferences(activity.packageName, Context.MODE_PRIVATE)
        // The counter goes up on every call that gets past isShown, even when never-show is set,
        // so a stored 3 becomes 4 and the dialog is offered, while a stored 4 becomes 5 and
        // nothing is shown.
        val loginCount = sp.getInt(LOGIN_COUNT_KEY, 0) + 1
        sp.edit().putInt(LOGIN_COUNT_KEY, loginCount).apply()
        val neverShow = sp.getBoolean(NEVER_SHOW_KEY, false)
        if (loginCount % 2 == 0 && !neverShow) {
            isShown = true
            AlertDialogController(activity, null, R.string.input_number_question.stringFromRes(),
                    arrayOf(
                            AlertDialogController.AlertAction(R.string.yes.stringFromRes(), true, false, true) {
                                isShown = false
                                Utils.openPhoneValidation(activity, R.string.phone_number_explanation.stringFromRes(),
                                        null, UserStore.instance.extensionId, UserStore.instance.sipPassword)
                            },
                            AlertDialogController.AlertAction(R.string.not_now.stringFromRes()) {
                                isShown = false
                            },
                            AlertDialogController.AlertAction(R.string.never.stringFromRes()) {
                                isShown = false
                                sp.edit().putBoolean(NEVER_SHOW_KEY, true).apply()
                            }
                    ),
                    null
            ).show()
        }
    }
}
