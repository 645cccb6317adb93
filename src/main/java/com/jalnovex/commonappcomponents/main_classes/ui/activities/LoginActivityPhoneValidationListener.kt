/*
 * Handles the end of phone validation on the login screen. Code 0 either starts an
 * AppendServiceTask for a user who just registered or sends the phone number with the chosen SIP
 * account's credentials. Codes 1 and 2 reset the form, and other codes are ignored.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.tasks.AppendServiceTask
import com.jalnovex.commonappcomponents.main_classes.utils.flow.PhoneValidationFlow

internal class LoginActivityPhoneValidationListener(private val activity: LoginActivity) : PhoneValidationFlow.PhoneValidateionListener {

    override fun phoneValidationFinished(code: Int) {
        var appendServiceUrl: String
        var iso: String
        var joinRegion: String

        when (code) {
            0 -> if (activity.loginFlow.passedThroughRegistration) {
                activity.showProgressDialog()
                // phoneNumber must be set here, as the registration intent provides. Removing the
                // plus lets "+380..." and "380..." both match the prefix test below.
                val phone = activity.loginFlow.phoneNumber!!.replace("+", "")

                // Numbers with this prefix get their own region values and a fixed URL; all others
                // use ApiPaths' appendService.
                if (phone.startsWith("380")) {
                    joinRegion = "6"
                    iso = "38"
                    appendServiceUrl = "https://ua.billing.example/plugin/fs_order/application_controller/appendService"
                } else {
                    joinRegion = "3"
                    iso = "16"
                    appendServiceUrl = ApiPaths.instance.appendService
                }
                // A missing clientId is sent as an empty string, and the callback hides the dialog
                // shown above.
                val task = AppendServiceTask(LoginActivityPhoneValidationFinishedCallback(activity), activity.loginFlow.clientId?:"", phone, joinRegion, iso,
                        appendServiceUrl)
                task.execute()
            } else {
                val phoneNumber = activity.loginFlow.phoneNumber
                // A SIP account must already be selected in loginFlow; a null password is sent as
                // an empty string.
                val sipExtension = activity.loginFlow.selectedSipAccount!!.extension_id.toString()
                val sipPassword = activity.loginFlow.selectedSipAccount!!.password

                activity.loginFlow.sendPhoneNumberToServer(phoneNumber, sipExtension, sipPassword ?: "")
            }

            // validation failed: clear the entered credentials
            1, 2 -> {
                activity.hideProgressDialog()
                activity.etInputLogin.setText("")
                activity.etInputPassword.setText("")
                // Clearing the flag makes a later code 0 take the SIP-account branch instead of
                // the append-service one.
                if (activity.loginFlow.passedThroughRegistration) {
                    activity.loginFlow.passedThroughRegistration = false
                }
            }
            else -> {
            }
        }
    }
}
