/*
 * Drives a sign-in sequence against the API: an optional service-append step when coming from
 * registration, then authentication, choice of a SIP account, optional phone validation, a
 * password fetch and, on the registration path, a settings update, before MainActivity opens. Each
 * step starts a task and returns. The next step runs when an outside caller passes that task's
 * result to onApiResultSuccess or onApiResultError, which branch on the task type. The isStarted
 * flag gates both entry points, so results are ignored while no login is running. The steps share
 * the credential fields and selectedSipAccount, which must be set before startLogin.
 */
package com.jalnovex.commonappcomponents.main_classes.utils.flow

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.tasks.AppendServiceTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.AuthTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.BaseApiTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.GetPasswordResult
import com.jalnovex.commonappcomponents.main_classes.api.tasks.GetPasswordTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.SetSettingsTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.TaskCallbackAdapter
import com.jalnovex.commonappcomponents.main_classes.api.tasks.TaskResult
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.ui.activities.BaseActivity
import com.jalnovex.commonappcomponents.main_classes.ui.activities.LoginActivity
import com.jalnovex.commonappcomponents.main_classes.ui.activities.LoginActivityAppendServiceCallback
import com.jalnovex.commonappcomponents.main_classes.ui.activities.LoginActivityPasswordRequestCallback
import com.jalnovex.commonappcomponents.main_classes.ui.activities.LoginActivityPerformLoginCallback
import com.jalnovex.commonappcomponents.main_classes.ui.activities.LoginActivitySendPhoneNumberCallback
import com.jalnovex.commonappcomponents.main_classes.ui.activities.LoginActivitySipAccountPickerListener
import com.jalnovex.commonappcomponents.main_classes.ui.activities.MainActivity
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.PickerAlertDialogController

/**
 * Holds the state of one login attempt; activity supplies the progress and error dialogs and is
 * the screen closed when MainActivity opens.
 */
class LoginFlow(val activity: BaseActivity) {

    companion object {
        const val TAG = "LoginFlow"

        /**
         * Process-wide flag set to true by nextScreen just before MainActivity starts; nothing in
         * this class resets it.
         */
        var firstLogin: Boolean = false
    }

    /**
     * True from startLogin or onAuthorized until the flow reaches MainActivity, validation is
     * cancelled, or a non-password task fails; both result handlers return early while it is
     * false.
     */
    private var isStarted: Boolean = false

    var username: String? = null
    var password: String? = null
    var phoneNumber: String? = null
    var clientId: String? = null
    var phoneValidationCode: String? = null

    /**
     * Chooses the route: true starts with appendService and ends with sendPhoneNumberToServer,
     * while false starts with auth and ends right after the password fetch.
     */
    var passedThroughRegistration: Boolean = false

    var selectedSipAccount: AuthTask.SipAccount? = null

    var phoneValidation: PhoneValidationFlow2? = null

    /** The login screen whose own flow this is: its step helpers then take the inline callbacks' place. */
    private val loginActivity: LoginActivity?
        get() = (activity as? LoginActivity)?.takeIf { it.loginFlow === this }

    fun startLogin() {
        isStarted = true
        if (passedThroughRegistration) {
            appendService()
        } else {
            auth()
        }
    }

    private fun auth() {
        activity.showProgressDialog()

        val params = HashMap<String, String>()
        // The !! asserts throw if username or password was not set before the flow reached this
        // step.
        params["username"] = username!!
        params["password"] = password!!
        // The fallback callback only hides the progress dialog; success and error are handled
        // later in onApiResultSuccess and onApiResultError.
        val task = AuthTask(loginActivity?.let { LoginActivityPerformLoginCallback(it) } ?: object : TaskCallbackAdapter() {
            override fun onPostExecute(result: TaskResult?) {
                activity.hideProgressDialog()
            }
        }, params)

        task.execute()
    }

    /**
     * Public so a picker or LoginActivity helper can resume here; it marks the flow as started in
     * case it was entered without startLogin.
     */
    fun onAuthorized(sipAccount: AuthTask.SipAccount) {
        if (!isStarted) {
            isStarted = true
        }

        selectedSipAccount = sipAccount

        val number = sipAccount.contact
        // A non-empty contact number sends the user through phone validation first, and the
        // entered code goes with the password request; with no number the password is requested at
        // once.
        if (!TextUtils.isEmpty(number)) {

            // An extension_id of 0 or below is passed as null, so 42 becomes "42" but 0 becomes
            // null.
            phoneValidation = PhoneValidationFlow2(
                activity,
                number,
                null,
                sipAccount.uuid,
                if (sipAccount.extension_id > 0) sipAccount.extension_id.toString() else null,
                object : PhoneValidationFlow2.PhoneValidateionListener {
                    override fun phoneValidationDidInputCode(code: String) {
                        getPasswordRequest(code)
                    }

                    // Code 1 also clears isStarted so that late results are dropped; code 2 only
                    // hides the progress dialog and leaves the flow running.
                    override fun phoneValidationFinished(code: Int) {
                        // 1 = cancelled, 2 = failed
                        if (code == 1 || code == 2) {
                            activity.hideProgressDialog()
                            if (code == 1) {
                                isStarted = false
                            }
                        }
                    }

                })
            phoneValidation?.startValidation()
        } else {
            getPasswordRequest(null)
        }
    }

    /**
     * Internal so LoginActivity helpers can call it; missing credentials are sent as empty
     * strings, and codeToValidate is null when no validation ran.
     */
    internal fun getPasswordRequest(codeToValidate: String?) {
        activity.showProgressDialog()
        GetPasswordTask(loginActivity?.let { LoginActivityPasswordRequestCallback(it) } ?: object : TaskCallbackAdapter() {
            override fun onPostExecute(result: TaskResult?) {
                activity.hideProgressDialog()
            }
        }, username ?: "", password ?: "", selectedSipAccount?.extension_id?.toString() ?: "", selectedSipAccount?.uuid, codeToValidate).execute()
    }

    private fun showSipAccountsAlert(authResultEntities: Array<AuthTask.SipAccount>) {
        // Each label is the localized "other" text, a space and the account login, kept in array
        // order, so a picked position indexes straight back into authResultEntities.
        val labels = Array(authResultEntities.size) {
            "" + R.string.other.stringFromRes() + " " + authResultEntities[it].login
        }

        PickerAlertDialogController(labels, R.string.choose_sip_account.stringFromRes(), loginActivity?.let { LoginActivitySipAccountPickerListener(it, authResultEntities) } ?: object : PickerAlertDialogController.OnPickerAlertSelectedListener {
            override fun onPickerAlertSelected(position: Int) {
                val selectedAccount = authResultEntities[position]
                onAuthorized(selectedAccount)
            }

        }).showIn(activity)
    }

    private fun appendService() {
        activity.showProgressDialog()

        // phoneNumber must be set on the registration path; every '+' is removed, e.g. "+15551234"
        // becomes "15551234".
        val fullNumber = phoneNumber!!.replace("+", "")

        val orderGroupId = UserStore.instance.orderGroupId
        val orderServiceId = UserStore.instance.orderServiceId
        // Numbers beginning with 380 use a fixed endpoint; all others use the configured ApiPaths
        // one.
        val path = if (fullNumber.startsWith("380")) {
            "https://ua.service.example/plugin/fs_order/application_controller/appendService"
        } else {
            ApiPaths.instance.appendService
        }
        AppendServiceTask(loginActivity?.let { LoginActivityAppendServiceCallback(it) } ?: object : TaskCallbackAdapter() {
            override fun onPostExecute(result: TaskResult?) {
                super.onPostExecute(result)
                activity.hideProgressDialog()
            }
        }, clientId ?: "", fullNumber, orderGroupId, orderServiceId, path).execute()
    }

    private fun nextScreen() {
        // commit writes synchronously, so the flag is stored before the activities are finished
        // below.
        activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
            .edit()
            .putBoolean("need-to-send-notify-on-contacts-sync", true)

            .commit()

        firstLogin = true

        // Copies the chosen account into UserStore; the !! asserts throw if no account was chosen
        // or its password, login or domain is null, and navigation then does not happen.
        with(UserStore.instance) {
            selectedSipAccount!!.let { selectedAccount ->
                extensionId = selectedAccount.extension_id
                sipPassword = selectedAccount.password!!
                sipUser = selectedAccount.login!!
                domain = selectedAccount.domain!!
            }
        }

        val intent = Intent(activity, MainActivity::class.java)

        intent.putExtra("make-login-key", true)
        activity.startActivity(intent)
        // finishAffinity closes this activity and the ones below it in the task; MainActivity
        // receives the make-login-key extra set to true.
        activity.finishAffinity()
        isStarted = false
    }

    fun onApiResultSuccess(task: BaseApiTask, response: NetworkResponse) {
        if (!isStarted) return
        val result = response.parsedEntity

        // Branches on the finished task to pick the next step; an AuthTask whose parsed result is
        // not AuthResultOK matches no branch and does nothing.
        if (task is AuthTask && result is AuthTask.AuthResultOK) {
            val userStore = UserStore.instance
            userStore.ownNumber = phoneNumber
            userStore.accountLogin = username
            userStore.accountPassword = password

            // A single account is used directly and several open a picker; with none, an error is
            // shown and isStarted stays true.
            val sipAccounts = result.data
            if (sipAccounts.isEmpty()) {
                activity.showErrorMessage(R.string.error_no_active_services.stringFromRes())
            } else if (sipAccounts.size == 1) {
                onAuthorized(sipAccounts[0])
            } else {
                showSipAccountsAlert(sipAccounts)
            }
        } else if (task is AppendServiceTask) {
            auth()
        } else if (task is SetSettingsTask) {
            // Only a settings update that carried a phone number finishes the login.
            if (task.mPhoneNumber != null) {
                nextScreen()
            }
        } else if (task is GetPasswordTask) {
            phoneValidation?.validationRequestFinishedOk()
            // The fetched password replaces the account's password; it becomes null when the
            // parsed entity is not a GetPasswordResult.
            selectedSipAccount?.password = (response.parsedEntity as? GetPasswordResult)?.data?.password
            if (passedThroughRegistration) {
                sendPhoneNumberToServer(phoneNumber, selectedSipAccount?.extension_id?.toString() ?: "", selectedSipAccount?.password ?: "")
            } else {
                nextScreen()
            }
        }
    }

    fun onApiResultError(task: BaseApiTask, response: NetworkResponse) {
        if (!isStarted) return
        // A failed password request is handed to phone validation and the flow stays started; any
        // other failure clears isStarted.
        if (task is GetPasswordTask) {
            phoneValidation?.validationRequestFinishedError(response.parsedEntity)
        } else {
            isStarted = false
        }

    }

    /**
     * Sends the number and extension credentials together with phoneValidationCode, which this
     * class never assigns; a success that carried a phone number leads to nextScreen.
     */
    internal fun sendPhoneNumberToServer(phoneNumber: String?, extId: String, extPass: String) {
        activity.showProgressDialog()

        SetSettingsTask(loginActivity?.let { LoginActivitySendPhoneNumberCallback(it) } ?: object : TaskCallbackAdapter() {
            override fun onPostExecute(result: TaskResult?) {
                activity.hideProgressDialog()
            }
        }, extId, extPass, null, null, phoneNumber, null, phoneValidationCode).execute()

    }

}
