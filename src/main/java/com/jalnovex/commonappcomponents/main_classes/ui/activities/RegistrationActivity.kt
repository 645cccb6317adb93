/*
 * Runs a multi-page sign-up screen. RegistrationView supplies the pages, and
 * RegistrationPagesManager moves between them, asking a validator for each of the name/email,
 * password and phone pages. When the manager invokes the activity's finishing lambda, a push is
 * requested unless a phone code was already accepted. The code then arrives as a
 * ValidationPushEvent and starts PhoneValidationFlow2, and the code the user enters there is sent
 * with the form through RegisterTask. onApiResultSuccess and onApiResultError update
 * successfulPhoneCode, so a later confirm can retry registration without a new push, and on
 * success the credentials return to the caller in a RESULT_OK intent.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import com.hbb20.CountryCodePicker
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.tasks.BaseApiTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.RegisterTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.SendPushTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.TaskCallbackAdapter
import com.jalnovex.commonappcomponents.main_classes.api.tasks.TaskResult
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.constants.Constants
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.events.BaseEvent
import com.jalnovex.commonappcomponents.main_classes.events.ValidationPushEvent
import com.jalnovex.commonappcomponents.main_classes.managers.RegistrationPagesManager
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.AlertDialogController
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.placeInActivity
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.registration.RegistrationView
import com.jalnovex.commonappcomponents.main_classes.utils.AndroidUtils
import com.jalnovex.commonappcomponents.main_classes.utils.Utils
import com.jalnovex.commonappcomponents.main_classes.utils.ViewUtils
import com.jalnovex.commonappcomponents.main_classes.utils.flow.PhoneValidationFlow2

import java.util.HashMap
import java.util.regex.Pattern

import org.greenrobot.eventbus.Subscribe

/**
 * Implements PhoneValidateionListener so the validation flow reports each entered code and its
 * completion back to this activity.
 */
class RegistrationActivity : BaseActivity(), PhoneValidationFlow2.PhoneValidateionListener {

    private var phoneValidation: PhoneValidationFlow2? = null
    /**
     * Each of these getters reads through registrationView, so none may be used before onCreate
     * assigns it; reading the lateinit earlier throws UninitializedPropertyAccessException.
     */
    val etFirstName: EditText get() = registrationView.namePage.etFirstName
    val etLastName: EditText get() = registrationView.namePage.editLastName
    val etEmail: EditText get() = registrationView.namePage.editEmail
    val etPassword: EditText get() = registrationView.passwordsPage.passwordEditText
    val etConfPassword: EditText get() = registrationView.passwordsPage.confirmPasswordEditText
    val etPhone: EditText get() = registrationView.phoneNumberPage.phoneEditText
    val ccp: CountryCodePicker get() = registrationView.phoneNumberPage.ccp
    val checkBox: CheckBox get() = registrationView.phoneNumberPage.checkboxHolder.checkbox
    val tvIAgree: TextView get() = registrationView.phoneNumberPage.checkboxHolder.text
    val btnRegister: Button get() = registrationView.registrationButton
    val btnAlreadyRegistered: TextView get() = registrationView.alreadyRegisteredButton

    /**
     * Phone number, with plus, that last passed the phone page; it is empty until then, so the
     * first pass never clears an accepted code.
     */
    private var lastPhoneNumber: String = ""
    /**
     * Code that registration may reuse without a new push; empty means the next confirm must
     * request one. It is set from lastEnteredPhoneCode after success, or after any error other
     * than invalid code or max attempts.
     */
    private var successfulPhoneCode: String = ""
    /**
     * Most recent code typed into the validation flow, kept so the task result handlers can
     * promote it to successfulPhoneCode.
     */
    private var lastEnteredPhoneCode: String = ""

    private lateinit var pagesManager: RegistrationPagesManager
    private lateinit var registrationView: RegistrationView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registrationView = RegistrationView(this)
        registrationView.placeInActivity(this)

        btnRegister.setOnClickListener(this::onRegisterClick)
        btnAlreadyRegistered.setOnClickListener(this::onAlreadyRegisteredClick)

        // LinkMovementMethod is what lets the ClickableSpan set below receive taps on this
        // TextView.
        tvIAgree.movementMethod = LinkMovementMethod.getInstance()
        ccp.registerCarrierNumberEditText(etPhone)

        val tvText = R.string.i_agree_for_process_my.stringFromRes()
        val tvLink = R.string.personal_data.stringFromRes()
        val text = "$tvText $tvLink"

        val spannableText = SpannableString(text)
        val clickableSpan = PrivacyPolicyClickableSpan(this)

        // The link text follows tvText and one space, so the span covers exactly it: with tvText
        // "abc" and tvLink "de", text is "abc de", from is 4 and to is 6.
        val from = tvText.length + 1
        val to = tvText.length + tvLink.length + 1

        spannableText.setSpan(clickableSpan, from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvIAgree.text = spannableText

        val namePage = registrationView.namePage
        val passwordsPage = registrationView.passwordsPage
        val phoneNumberPage = registrationView.phoneNumberPage
        val confirmPage = registrationView.confirmPage

        pagesManager = RegistrationPagesManager(
                registrationView.viewPager,
                registrationView.backButton,
                btnRegister,
                namePage,
                passwordsPage,
                phoneNumberPage,
                confirmPage,
                registrationView.pagesIndicator) {

            // When invoked, this lambda either starts the push-code round or, if a code was
            // already accepted for the same number, registers straight away with that code.
            if (successfulPhoneCode.isEmpty()) {
                sendPushRequest()
            } else {
                createClient(successfulPhoneCode)
            }
        }

        // Every check runs without short-circuit, so all invalid fields shake together, not only
        // the first one.
        pagesManager.setValudator(RegistrationPagesManager.RegistrationPage.NAME_EMAIL) {
            var result = true

            val firstName = pagesManager.firstName
            val lastName = pagesManager.lastName
            val email = pagesManager.email

            val fnVerify = Utils.verifyNamePattern(firstName)
            if (TextUtils.isEmpty(firstName) || !fnVerify) {
                result = false
                ViewUtils.shakeView(etFirstName, this)
            }

            val lnVerify = Utils.verifyNamePattern(lastName)
            if (TextUtils.isEmpty(lastName) || !lnVerify) {
                result = false
                ViewUtils.shakeView(etLastName, this)
            }
            if (TextUtils.isEmpty(email) || !verifyEmailPattern(email)) {
                result = false
                ViewUtils.shakeView(etEmail, this)
            }

            result
        }

        pagesManager.setValudator(RegistrationPagesManager.RegistrationPage.PASSWORDS) {

            var result = true

            val password = pagesManager.password
            val confirmPassword = pagesManager.confirmPassword

            val passwordPatternOk = verifyPasswordPattern(password)
            if (TextUtils.isEmpty(password) || !passwordPatternOk) {
                result = false
                ViewUtils.shakeView(etPassword, this)
            }

            // The confirmation field also shakes when the pattern fails, even if both entries
            // match.
            if (TextUtils.isEmpty(confirmPassword) || confirmPassword != password || !passwordPatternOk) {
                result = false
                ViewUtils.shakeView(etConfPassword, this)
            }

            // The policy dialog is raised on each failed pattern check, not once per screen.
            if (!passwordPatternOk) {
                showPasswordPolicy()
            }

            result
        }

        pagesManager.setValudator(RegistrationPagesManager.RegistrationPage.PHONE_NUMBER) {

            var result = true

            // ccp was bound to etPhone in onCreate, so this judges the typed number against the
            // selected country.
            val isValidNumber = ccp.isValidFullNumber
            if (!isValidNumber) {
                result = false
                ViewUtils.shakeView(etPhone, this)
            }

            if (!checkBox.isChecked) {
                result = false
                ViewUtils.shakeView(registrationView.phoneNumberPage.checkboxHolder, this)
            }

            if (result) {
                val number = ccp.fullNumberWithPlus
                // a changed number invalidates the previously accepted code
                if (lastPhoneNumber.isNotEmpty() && lastPhoneNumber != number) {
                    successfulPhoneCode = ""
                }
                // Stored only when the page passes. For example, after a code was accepted for
                // number A, passing the page with number B clears it above, and the next confirm
                // requests a fresh push for B.
                lastPhoneNumber = number
            }

            result
        }

        // Both password fields get the same per-keystroke filter, so the character set is enforced
        // while typing and again by verifyPasswordPattern on the page check.
        etPassword.filters = arrayOf(passwordInputFilter)
        etConfPassword.filters = arrayOf(passwordInputFilter)
    }

    fun onRegisterClick(view: View) {
        // Hands the tap to the pages manager, which holds the page validators and the finishing
        // lambda set up in onCreate.
        pagesManager.didTapConfirm()
    }

    fun onAlreadyRegisteredClick(view: View) {
        // Closes without setting a result, so the caller receives the default cancelled result.
        finish()
    }

    /**
     * Opens Constants.privacyPolictyUrl with an ACTION_VIEW intent started from the given context,
     * which here is the activity itself.
     */
    class PrivacyPolicyClickableSpan(val context: Context) : ClickableSpan() {

        override fun onClick(widget: View) {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(Constants.privacyPolictyUrl))
            context.startActivity(browserIntent)
        }
    }

    /**
     * Digits only: the leading plus is dropped, so a number shown as "+380..." yields "380...",
     * the form that createClient tests and sends as mobile_phone.
     */
    private val phoneNumber: String
        get() = ccp.fullNumberWithPlus.replace("+", "")

    private fun createClient(phoneNumberCode: String) {

        val firstName = pagesManager.firstName
        val lastName = pagesManager.lastName
        val email = pagesManager.email
        val password = pagesManager.password
        val confirmPassword = pagesManager.confirmPassword
        val phoneNumber = phoneNumber
        val orderGroup = UserStore.instance.orderGroupId

        // Numbers whose digits start with 380 go to a fixed endpoint; all others use
        // ApiPaths.instance.createClient.
        val isUkrainian = phoneNumber.startsWith("380")
        val url = if (isUkrainian) "https://ua.registration.example/plugin/fs_order/application_controller/createClient" else ApiPaths.instance.createClient

        val post = HashMap<String, String?>()

        post.put("order_group_id", orderGroup)
        post.put("email", email)
        post.put("password", password)
        post.put("confirm_password", confirmPassword)
        post.put("operating_system", "android")
        post.put("mobile_phone", phoneNumber)
        post.put("operation_system_version", Build.VERSION.RELEASE)
        // A null device name is sent as an empty string, not as null.
        post.put("device_brand", Utils.deviceName ?: "")
        post.put("first_name", firstName)
        post.put("last_name", lastName)
        post.put("device_id", AndroidUtils.getDeviceId())
        post.put("language", Utils.language)
        post.put("validation_code", phoneNumberCode)

        // The progress dialog closes in onPostExecute; success and failure are handled separately
        // in onApiResultSuccess and onApiResultError.
        showProgressDialog()
        RegisterTask(object : TaskCallbackAdapter() {
            override fun onPostExecute(result: TaskResult?) {
                hideProgressDialog()
            }
        }, post, url).execute()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Nothing is saved, as on the main screen: the page fragments show views built in
        // onCreate and cannot be restored without them, so the screen starts again from its
        // first page.
    }

    override fun onBackPressed() {
        // Back first goes to the pages manager; the activity closes only when the manager reports
        // it did not handle the press.
        if (!pagesManager.onBackPress()) {
            super.onBackPressed()
        }
    }

    override fun onApiResultSuccess(task: BaseApiTask, response: NetworkResponse) {

        if (task is RegisterTask) {
            // successfulPhoneCode becomes non-empty only after the flow supplied a code, so every
            // RegisterTask follows the flow's creation in onEvent, and phoneValidation is expected
            // to be set here.
            phoneValidation!!.validationRequestFinishedOk()
            successfulPhoneCode = lastEnteredPhoneCode
            val entity: RegisterTask.RegistrationResponseOk? =
                    response.parsedEntity as? RegisterTask.RegistrationResponseOk
            // The result intent is set and the screen closed only when the response parsed to
            // RegistrationResponseOk with data; otherwise the activity stays open.
            entity?.data?.let { data ->
                val login = data.username
                val password = data.password
                val phone = ccp.fullNumberWithPlus
                val intent = Intent()
                intent.putExtra(KEY_LOGIN, login)
                intent.putExtra(KEY_PASSWORD, password)
                intent.putExtra(KEY_PHONE, phone)
                intent.putExtra(KEY_CLIENT_ID, data.client_id)
                intent.putExtra(VALIDATION_CODE, successfulPhoneCode)

                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun phoneValidationFinished(code: Int) {
        // Completion of the flow only hides the keyboard; registration itself is driven by
        // phoneValidationDidInputCode.
        ViewUtils.hideSoftKeyboard(this)
    }

    override fun phoneValidationDidInputCode(code: String) {
        lastEnteredPhoneCode = code
        // Every code entered in the flow triggers a new registration request built from the
        // current form values.
        createClient(code)
    }

    override fun onApiResultError(task: BaseApiTask, response: NetworkResponse) {
        super.onApiResultError(task, response)

        if (task is SendPushTask) {
            hideProgressDialog()
        } else if (task is RegisterTask) {
            // An invalid code or max attempts discards the code, so the next confirm requests a
            // new push. Any other error keeps the entered code as accepted, so a retry after
            // correcting other fields re-registers without a new push.
            val validationResult = phoneValidation!!.validationRequestFinishedError(response.parsedEntity)
            if (validationResult == PhoneValidationFlow2.ValidationRequestResult.INVALID_CODE ||
                    validationResult == PhoneValidationFlow2.ValidationRequestResult.RECHED_MAX_ATTEMPTS) {
                successfulPhoneCode = ""
            } else {
                successfulPhoneCode = lastEnteredPhoneCode
            }
        }
    }

    private fun verifyEmailPattern(email: String): Boolean {
        val EMAIL_PATTERN = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$"
        val pattern = Pattern.compile(EMAIL_PATTERN,
                Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(email)
        return matcher.matches()
    }

    private fun verifyPasswordPattern(password: String): Boolean {
        // 8 to 16 characters, each a digit, a Latin letter or one of !@#$%^&*?: "abc12345" passes,
        // "abc1234" is too short and "abc 12345" fails on the space.
        val PASSWORD_PATTERN = "^[0-9a-zA-Z!@#\$%^&*?]{8,16}$"
        val pattern = Pattern.compile(PASSWORD_PATTERN)
        val matcher = pattern.matcher(password)
        return matcher.matches()
    }

    /**
     * Replaces any inserted chunk with an empty string unless it is empty or a single allowed
     * character. Deletions arrive as empty source and pass, while a paste of several characters is
     * dropped whole.
     */
    private val passwordInputFilter = InputFilter { source, start, end, dest, dstart, dend ->
        if (!verifyNextPasswordLetter(source.toString())) "" else source
    }

    private fun verifyNextPasswordLetter(nextLetter: String): Boolean {
        val PASSWORD_PATTERN = "^[0-9a-zA-Z!@#\$%^&*?]{0,1}$"
        val pattern = Pattern.compile(PASSWORD_PATTERN)
        val matcher = pattern.matcher(nextLetter)
        return matcher.matches()
    }

    private var didShowPasswordPolicy = false
    private fun showPasswordPolicy() {
        // Shown through C.appHandler after 100 ms; the OK action reopens the keyboard only if the
        // password field still has focus.
        C.appHandler!!.postDelayed({
            val text = R.string.password_policy.stringFromRes()
            val okAction = AlertDialogController.AlertAction("OK") {
                if (etPassword.hasFocus()) {
                    ViewUtils.showKeyboardInDialog(this, true)
                }
            }
            val alert = AlertDialogController(this, null, text, arrayOf(), okAction)
            alert.show()
        }, 100L)
    }

    @Subscribe
    fun onEvent(event: BaseEvent) {
        // Each ValidationPushEvent replaces phoneValidation with a new flow for the current number
        // and the received code. The work is posted to C.appHandler before the dialog is touched.
        if (event is ValidationPushEvent) {
            val code = event.code
            C.appHandler!!.post {
                hideProgressDialog()

                phoneValidation = PhoneValidationFlow2(
                        this,
                        phoneNumber,
                        code,
                        null,
                        null,
                        this)

                phoneValidation!!.startValidation()
            }
        }
    }

    private fun sendPushRequest() {
        // The progress dialog stays up until onEvent receives the code or onApiResultError sees
        // this task fail.
        showProgressDialog()
        SendPushTask(object : TaskCallbackAdapter() {
            override fun onPostExecute(result: TaskResult?) {
                // errors are handled in onApiResultError, the code arrives via onEvent
            }
        }, UserStore.instance.firebaseDeviceToken).execute()
    }

    /**
     * Extra keys of the RESULT_OK intent built in onApiResultSuccess.
     */
    companion object {
        const val KEY_LOGIN = "key_login"
        const val KEY_PASSWORD = "key_password"
        const val KEY_PHONE = "key_phone"
        const val KEY_CLIENT_ID = "key_client_id"
        const val VALIDATION_CODE = "validation-code"
    }

}
