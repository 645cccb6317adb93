/*
 * Shows a phone-entry screen where the user confirms their own number and then validates it with a
 * code. onCreate reads the expected number, banner text and extension id and password from the
 * intent, and links the country picker to the edit text. A valid OK click starts a
 * PhoneValidationFlow2. When the user enters a code, its listener sends a SetSettingsTask with the
 * number and code. The inherited API result callbacks report the outcome back to that flow; on
 * success they set the shared validation state to OK and finish with RESULT_OK.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.hbb20.CountryCodePicker
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.tasks.BaseApiTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.SetSettingsTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.TaskCallbackAdapter
import com.jalnovex.commonappcomponents.main_classes.api.tasks.TaskResult
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.placeInActivity
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.input_own_number.InputOwnNumberView
import com.jalnovex.commonappcomponents.main_classes.utils.ValidatePhoneStateManager
import com.jalnovex.commonappcomponents.main_classes.utils.ViewUtils
import com.jalnovex.commonappcomponents.main_classes.utils.flow.PhoneValidationFlow2

class InputOwnNumberActivity : BaseCountingActivity() {

    /**
     * These getters read mainView on every access, so they only work after onCreate has assigned
     * it.
     */
    private val etInputPhone: EditText get() = mainView.phoneEditText
    private val countryCodePicker: CountryCodePicker get() = mainView.ccp

    private var phoneValidation: PhoneValidationFlow2? = null
    /**
     * onCreate replaces this with the raw extra. Null means no expected number was passed, which
     * skips the match check and allows back presses.
     */
    private var numberToValidate: String? = ""
    private val tvMessage: TextView get() = mainView.upperTextView

    /**
     * When EXT_ID is absent this stays -1, and the task then receives the string "-1".
     */
    private var extensionId: Long = -1
    private var extensionPass = ""
    private var messageText = ""

    private lateinit var mainView: InputOwnNumberView

    /**
     * Extra keys that the launching code must use for the expected number, the banner text and the
     * extension credentials.
     */
    companion object {
        const val NUMBER_TO_VALIDATE_KEY = "number-to-validate"
        const val MESSAGE_TEXT_KEY = "message-text"
        const val EXT_ID = "ext_id"
        const val EXT_PASS = "ext-pass"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainView = InputOwnNumberView(this)
        mainView.placeInActivity(this)

        val intent = getIntent()

        numberToValidate = intent.getStringExtra(NUMBER_TO_VALIDATE_KEY)
        messageText = intent.getStringExtra(MESSAGE_TEXT_KEY) ?: ""
        extensionId = intent.getLongExtra(EXT_ID, -1)
        extensionPass = intent.getStringExtra(EXT_PASS) ?: ""
        // Registering the edit text lets the picker combine the chosen country code with the typed
        // digits, which isValidFullNumber and fullNumberWithPlus depend on.
        countryCodePicker.registerCarrierNumberEditText(etInputPhone)
        tvMessage.text = messageText

        mainView.okButton.setOnClickListener(View.OnClickListener { onOkClick() })
    }

    private fun onOkClick() {
        val isValid = countryCodePicker.isValidFullNumber
        if (isValid) {
            val phoneNumber = countryCodePicker.fullNumberWithPlus
            if (numberToValidate != null) {
                if (numberToValidate == null) {
                    return
                }
                // Plus signs are stripped from both numbers, so "+15551234" and "15551234" compare
                // equal. Any other difference, such as spaces in the extra, makes them unequal,
                // and the click then does nothing.
                val normalizedFromExtensionNumber = numberToValidate!!.replace("+", "")
                val normalizedNumberFromPicker = phoneNumber.replace("+", "")
                if (normalizedFromExtensionNumber != normalizedNumberFromPicker) {
                    //Number entered is wrong. Can not continue.
                    return
                }
            }
            // The listener only reacts to an entered code. The task's outcome arrives through
            // onApiResultSuccess or onApiResultError, which pass it on to phoneValidation.
            val listener = object : PhoneValidationFlow2.PhoneValidateionListener {
                override fun phoneValidationDidInputCode(code: String) {
                    showProgressDialog()
                    // This callback only hides the progress dialog. Success and failure are
                    // handled by the activity's API result overrides.
                    val setSettingsTask = SetSettingsTask(object : TaskCallbackAdapter() {
                        override fun onPostExecute(result: TaskResult?) {
                            hideProgressDialog()
                        }
                    }, extensionId.toString(), extensionPass, null, null, phoneNumber, null, code)

                    setSettingsTask.execute()
                }

                override fun phoneValidationFinished(reason: Int) {
                }

            }
            // The flow is stored so the API callbacks can reach it. Each valid OK click replaces
            // the previous flow.
            phoneValidation = PhoneValidationFlow2(this, phoneNumber, null, listener = listener)
            phoneValidation?.startValidation()
        } else {
            // For an invalid number the field shakes and nothing is sent.
            ViewUtils.shakeView(etInputPhone, this)
        }
    }

    override fun onBackPressed() {
        // When an expected number was supplied, the back press is swallowed, so the user cannot
        // leave this screen except by finishing validation.
        if (numberToValidate == null) {
            super.onBackPressed()
        }
    }

    override fun onApiResultSuccess(task: BaseApiTask, response: NetworkResponse) {
        if (task is SetSettingsTask) {
            // Only a settings task that carried a phone number counts as a completed validation;
            // any other SetSettingsTask success is ignored here.
            if (task.mPhoneNumber != null) {
                phoneValidation?.validationRequestFinishedOk()
                ValidatePhoneStateManager.instance.setState(ValidatePhoneStateManager.ValidateNumberState.OK)
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    override fun onApiResultError(task: BaseApiTask, response: NetworkResponse) {
        // The base error handling runs first, and then the flow receives the parsed error entity.
        super.onApiResultError(task, response)
        if (task is SetSettingsTask) {
            phoneValidation?.validationRequestFinishedError(response.parsedEntity)
        }
    }

}
