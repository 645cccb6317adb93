/*
 * Connects the account picker to the login flow by turning the picked position into one of the SIP
 * accounts the listener was built with.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import com.jalnovex.commonappcomponents.main_classes.api.tasks.AuthTask
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.PickerAlertDialogController

/**
 * слушатель выбора аккаунта
 * после выбора проходит заключительная стадия авторизации
 */

internal class LoginActivitySipAccountPickerListener(
        private val activity: LoginActivity,
        private val authResultEntities: Array<AuthTask.SipAccount>) :
        PickerAlertDialogController.OnPickerAlertSelectedListener {

    override fun onPickerAlertSelected(position: Int) {
        // The position must be a valid index into authResultEntities; the chosen account is passed
        // straight to onAuthorized.
        activity.loginFlow.onAuthorized(authResultEntities[position])
    }
}
