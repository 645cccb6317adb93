/*
 * Checks a phone number with a four-digit code. The flow generates a number that ends in four
 * random digits and sends it through CallbackTask together with the number to check. It then asks
 * the user to type those four digits. startValidation generates the number, registers on EventBus
 * and sends the request. The CallbackTask's ApiResultEvent either opens the input dialog or is
 * passed to the activity's error handling. The dialog check reports SUCCESS, CANCEL or FAILED
 * through the listener; in debug builds the request is skipped, the dialog opens at once and any
 * input passes.
 */
package com.jalnovex.commonappcomponents.main_classes.utils.flow

import android.app.Dialog
import android.text.InputType
import android.text.TextUtils
import android.widget.EditText
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.api.tasks.CallbackTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.TaskCallbackAdapter
import com.jalnovex.commonappcomponents.main_classes.api.tasks.TaskResult
import com.jalnovex.commonappcomponents.main_classes.constants.Constants
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.events.ApiResultEvent
import com.jalnovex.commonappcomponents.main_classes.ui.activities.BaseActivity
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.PopupDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.security.SecureRandom

class PhoneValidationFlow(
    private val baseActivity: BaseActivity,
    private val numberToValidate: String?,
    private val username: String?,
    private val password: String?,
    private val extId: Long,
    private val extPass: String,
    private val listener: PhoneValidateionListener?) {

    companion object {
        const val SUCCESS = 0
        const val CANCEL = 1
        const val FAILED = 2

        /**
         * Number of wrong entries allowed; attempts are compared with ==, so the fifth wrong entry
         * closes the dialog.
         */
        private const val MAX_TRIES = 5
        private const val CID_NUMBER_BEGINNING = "1800800"
    }


    /**
     * Set only by generateCid; it stays null when the number has four characters or fewer, and
     * every non-debug entry is then rejected.
     */
    private var mCidNumberLast4Digits: String? = null
    private var mCidNumber: String? = null

    /**
     * Counts every submission, correct or not, for the lifetime of this object.
     */
    private var mTriesNumber: Int = 0

    private var mInputCidDialog: Dialog? = null

    fun startValidation() {
        generateCid()

        baseActivity.showProgressDialog()
        // Registered before the callback request so its ApiResultEvent is not missed. It is
        // unregistered when a CallbackTask event arrives, or at once in debug builds.
        EventBus.getDefault().register(this)
        if (Constants.isDebug) {
            EventBus.getDefault().unregister(this)
            baseActivity.hideProgressDialog()
            presentCidInputDialog()
        } else {
            // The callback only hides the progress dialog; the next step comes from the
            // ApiResultEvent handled in apiResultEvent.
            val task = CallbackTask(object : TaskCallbackAdapter() {
                override fun onPostExecute(result: TaskResult?) {
                    super.onPostExecute(result)
                    baseActivity.hideProgressDialog()
                }
            }, username ?: "", password ?: "", extId, extPass, numberToValidate ?: "", mCidNumber ?: "")
            task.execute()
        }
    }

    private fun presentCidInputDialog() {
        // Kept in a field so the submit check can dismiss it after the last allowed try.
        mInputCidDialog = PopupDialog(baseActivity, null,
                R.string.input_4_digits_message.stringFromRes(), null,
                PopupDialog.EditTextParams(R.string.four_digits.stringFromRes(),
                        InputType.TYPE_CLASS_NUMBER,
                        R.string.submit.stringFromRes(),
                        { editText, newText -> onSubmitClick(editText) },
                        { text, completion ->

                            mTriesNumber++

                            if (!Constants.isDebug && (TextUtils.isEmpty(text) || TextUtils.isEmpty(mCidNumberLast4Digits) || (text != mCidNumberLast4Digits))) {
                                // Reached on an empty or wrong entry outside debug; at the limit
                                // the dialog is dismissed and FAILED is reported, and
                                // completion(false) is called in every case.
                                if (mTriesNumber == MAX_TRIES) {
                                    mInputCidDialog!!.dismiss()
                                    listener?.phoneValidationFinished(FAILED)
                                }
                                completion(false)
                            } else {
                                // A match reports SUCCESS before completion(true).
                                listener?.phoneValidationFinished(SUCCESS)
                                completion(true)
                            }
                        }
                ),
                null, null, null, arrayOf(),
                PopupDialog.ButtonParams(
                        R.string.cancel.stringFromRes(),
                        action = {
                            listener?.phoneValidationFinished(CANCEL)
                        }))
        mInputCidDialog!!.show()
    }

    fun onSubmitClick(editText: EditText) {

    }

    private fun generateCid() {
        // Example: random digits 0, 4, 2, 7 give mCidNumberLast4Digits "0427" and mCidNumber
        // "18008000427".
        if (!TextUtils.isEmpty(numberToValidate) && numberToValidate!!.length > 4) {
            var lastDigits = ""
            val charSet = "0123456789"
            val random = SecureRandom()
            for (j in 0..3) {
                lastDigits += charSet[random.nextInt(10)]
            }
            mCidNumberLast4Digits = lastDigits
            mCidNumber = CID_NUMBER_BEGINNING + mCidNumberLast4Digits
        }
    }

    interface PhoneValidateionListener {
        fun phoneValidationFinished(code: Int)
    }

    //region events
    @Subscribe
    fun apiResultEvent(apiResultEvent: ApiResultEvent) {
        // Events from other tasks are ignored and keep the subscription; a CallbackTask event
        // opens the dialog on success or goes to the activity's handler on failure, and
        // unregisters either way.
        if (apiResultEvent.baseApiTask is CallbackTask) {
            if (apiResultEvent.isSuccess) {
                presentCidInputDialog()
            } else {
                baseActivity.onApiResultEvent(apiResultEvent)
            }
            EventBus.getDefault().unregister(this)
        }
    }

    //endregion

}
