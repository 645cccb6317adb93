/*
 * Second phone-validation listener: it hides the progress dialog only for finish codes 1 and 2,
 * and passes an entered code to loginFlow's password request.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import com.jalnovex.commonappcomponents.main_classes.utils.flow.PhoneValidationFlow2

internal class LoginActivityAuthorizedListener(private val activity: LoginActivity) : PhoneValidationFlow2.PhoneValidateionListener {

    override fun phoneValidationFinished(code: Int) {

        if (code == 1 || code == 2) {
            activity.hideProgressDialog()
        }
    }

    override fun phoneValidationDidInputCode(code: String) {
        activity.loginFlow.getPasswordRequest(code)
    }
}
