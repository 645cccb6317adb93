/*
 * Runs a phone-number check in two stages: startValidation shows progress, subscribes to EventBus
 * and launches a CallbackTask2 built from the constructor values and UserStore credentials. When
 * that task's ApiResultEvent arrives, success opens a four-digit code dialog and failure goes to
 * the activity's own handler. A valid code goes to the listener, and the dialog's completion is
 * kept until the caller reports the server's verdict through validationRequestFinishedOk or
 * validationRequestFinishedError. Those two methods must therefore be called only after the code
 * has reached phoneValidationDidInputCode.
 */
package com.jalnovex.commonappcomponents.main_classes.utils.flow

import android.app.Dialog
import android.text.InputType
import android.text.TextUtils
import android.widget.EditText
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.MainServerErrorResponse
import com.jalnovex.commonappcomponents.main_classes.api.tasks.CallbackTask2
import com.jalnovex.commonappcomponents.main_classes.api.tasks.TaskCallbackAdapter
import com.jalnovex.commonappcomponents.main_classes.api.tasks.TaskResult
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.events.ApiResultEvent
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.ui.activities.BaseActivity
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.PopupDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Runs one phone check: a server request, then a four-digit code dialog. numberToValidate must be
 * non-null when startValidation runs.
 */
class PhoneValidationFlow2(private val baseActivity: BaseActivity, private val numberToValidate: String?, private val pushCode: String?, private val uuid: String? = null, private val extensionId: String? = null, private val listener: PhoneValidateionListener?) {
    /**
     * The caller implements this to send the entered code to the server, and receives one of the
     * SUCCESS, CANCEL or FAILED codes at the end.
     */
    interface PhoneValidateionListener {
        fun phoneValidationDidInputCode(code: String)
        /**
         * Используй значения:
         * PhoneValidationFlow2.SUCCESS
         * PhoneValidationFlow2.FAILED
         * PhoneValidationFlow2.CANCEL
         * @param code
         */
        fun phoneValidationFinished(code: Int)
    }

    /**
     * Tells the caller how validationRequestFinishedError classified a server error.
     */
    enum class ValidationRequestResult {
        INVALID_CODE, RECHED_MAX_ATTEMPTS, OTHER
    }

    /**
     * This is set only when a four-character code is accepted. It stays null before that, so the
     * finish methods do nothing to the dialog if they are called earlier.
     */
    private var codeValidationCompletion: ((Boolean) -> Unit)? = null
    private var mInputCidDialog: Dialog? = null
    private var mTriesNumber = 0

    fun startValidation() {
        baseActivity.showProgressDialog()
        // The subscription is made before the task starts so its result event is not missed.
        // apiResultEvent removes it again.
        EventBus.getDefault().register(this)
        // Inside this block, bare names resolve first against UserStore.instance, because it is
        // the innermost receiver. That is why the flow's own extensionId is reached through the
        // qualified this, and the bare name is only the fallback when it is null.
        with (UserStore.instance) {
            CallbackTask2(object : TaskCallbackAdapter() {
                override fun onPostExecute(result: TaskResult?) {
                    super.onPostExecute(result)
                    baseActivity.hideProgressDialog()
                }
            }, numberToValidate!!, pushCode, firebaseDeviceToken, accountLogin, accountPassword, this@PhoneValidationFlow2.extensionId ?: extensionId.toString(), sipPassword, uuid).execute()

        }
    }

    private fun presentCidInputDialog() {
        mInputCidDialog = PopupDialog(baseActivity,
                null,
                R.string.input_4_digits_message.stringFromRes(),
                null, PopupDialog.EditTextParams(
                R.string.four_digits.stringFromRes(),
                InputType.TYPE_CLASS_NUMBER,
                R.string.submit.stringFromRes(),
                { editText, _ -> onSubmitClick(editText) },
                { s , completion ->
                    if (!TextUtils.isEmpty(s) && s.length == 4) {
                        // The completion is kept, not called, so the dialog can wait for the
                        // server's answer to the code.
                        codeValidationCompletion = completion
                        listener?.phoneValidationDidInputCode(s)
                    }
                    else completion(false)
                }), null, null, null, arrayOf(), PopupDialog.ButtonParams(R.string.cancel.stringFromRes(), false, false, false, { listener?.phoneValidationFinished(CANCEL) }, null, false))
        // The dialog is shown only after a successful CallbackTask2 result event.
        mInputCidDialog!!.show()
    }

    fun onSubmitClick(editText: EditText) {
    }

    @Subscribe
    fun apiResultEvent(apiResultEvent: ApiResultEvent) {
        // Results from other task types are ignored, and the subscription stays in place until a
        // CallbackTask2 event arrives.
        if (apiResultEvent.baseApiTask is CallbackTask2) {
            if (apiResultEvent.isSuccess) {
                presentCidInputDialog()
            }
            else {
                // On failure no dialog is shown and the listener hears nothing, so the activity's
                // error handling is the only outcome.
                baseActivity.onApiResultEvent(apiResultEvent)
            }
            EventBus.getDefault().unregister(this)
        }
    }

    fun validationRequestFinishedOk() {
        // Passes true to the kept completion before reporting SUCCESS.
        codeValidationCompletion?.invoke(true)
        listener?.phoneValidationFinished(SUCCESS)
    }

    /**
     * The error text is matched by substring, and the invalid-code test runs first. For example,
     * "Invalid code" passes false and returns INVALID_CODE, with the listener not called. "Too
     * many attempts" passes true, reports FAILED and returns RECHED_MAX_ATTEMPTS. Any other
     * MainServerErrorResponse passes true and returns OTHER. A response of another type touches
     * nothing and returns OTHER.
     */
    fun validationRequestFinishedError(responseEntity: Any?): ValidationRequestResult {
        if (responseEntity is MainServerErrorResponse) {
            if (responseEntity.data.contains("Invalid") && responseEntity.data.contains("code")) {
                codeValidationCompletion?.invoke(false)
                return ValidationRequestResult.INVALID_CODE
        } else if (responseEntity.data.contains("attempt")) {
                codeValidationCompletion?.invoke(true)
                listener?.phoneValidationFinished(FAILED)
                return ValidationRequestResult.RECHED_MAX_ATTEMPTS
            }
            codeValidationCompletion?.invoke(true)
        }
        return ValidationRequestResult.OTHER
    }
    companion object {
        /**
         * These are the codes passed to phoneValidationFinished.
         */
        const val SUCCESS = 0
        const val CANCEL = 1
        const val FAILED = 2
        private const val CID_NUMBER_BEGINNING = "1800800"
        private const val MAX_TRIES = 5
    }

}
