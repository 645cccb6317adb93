/*
 * Lets the user write a new support ticket or reply to an existing one, and returns the input to
 * the calling activity as its result. onCreate sets the mode from whether the TICKET extra holds a
 * SupportTicket. A reply hides the department and subject fields. A new ticket requests the
 * department list, which arrives through onApiResultSuccess; that method fills departaments and
 * wires the picker into ticket.departamentId. didTapDone finishes with RESULT_OK only when every
 * visible field is filled.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.GetDepartamentsResult
import com.jalnovex.commonappcomponents.main_classes.api.tasks.BaseApiTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.GetDepartmentsTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.TaskCallbackAdapter
import com.jalnovex.commonappcomponents.main_classes.api.tasks.TaskResult
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.model.SupportTicket
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.PickerAlertDialogController
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.support.SupportTicketView
import com.jalnovex.commonappcomponents.main_classes.utils.ViewUtils

class AddSupportTicketActivity : BaseCountingActivity() {
    lateinit var mainView: SupportTicketView
    lateinit var ticket: SupportTicket
    /**
     * Position of the picked entry in departaments, handed back to the picker when it opens; 0
     * matches the first entry, which is preselected when the list loads.
     */
    var lastDepartment: Int = 0
    /**
     * Department id mapped to display name; empty until a GetDepartamentsResult arrives.
     */
    var departaments: Map<String, String> = mapOf()
    private var isReplying = false

    companion object {
        const val TICKET = "ticket"
        const val SUPPORT_TICKET_RESULT = "support-ticket-result"
        const val REPLY_DETAILS_RESULT = "reply-details-result"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mainView = SupportTicketView(this)
        setContentView(mainView)

        mainView.doneButton.setOnClickListener({ didTapDone() })

        mainView.backClickListener = { finish() }
        val mayBeTicket = intent.getSerializableExtra(TICKET) as? SupportTicket
        if (mayBeTicket != null) {
            isReplying = true
            ticket = mayBeTicket
            mainView.departmentView.visibility = View.GONE
            mainView.subjectEditText.visibility = View.GONE
            mainView.detailsEditText.requestFocus()
        } else {
            isReplying = false
            ticket = SupportTicket()
            // Only new tickets load departments; the request is posted to C.appHandler and is
            // skipped entirely if that handler is null.
            C.appHandler?.post {
                val store = UserStore.instance
                val ext: String = store.extensionId.toString()
                val password: String = store.sipPassword
                val domain: String = store.companyDomain
                showProgressDialog()
                val task : BaseApiTask = GetDepartmentsTask(object: TaskCallbackAdapter() {
                    override fun onPostExecute(result: TaskResult?) {
                        // Only closes the progress dialog, whatever the outcome; the department
                        // data is read in onApiResultSuccess.
                        hideProgressDialog()
                    }
                }, ext, password, domain)
                task.execute()
            }
        }
    }

    private fun didTapDone() {
        // Every field is checked before returning, so all empty fields shake at once instead of
        // stopping at the first one.
        var noErrors = true
        var dep = ticket.departamentId
        val subject = mainView.subjectEditText.text ?: ""
        val details = mainView.detailsEditText.text ?: ""
        // In reply mode the department and subject are hidden and not required; only the details
        // are.
        if (!isReplying) {
            if (dep.isEmpty()) {
                ViewUtils.shakeView(mainView.departmentView, this@AddSupportTicketActivity)
                noErrors = false
            }
            if (subject.isEmpty()) {
                ViewUtils.shakeView(mainView.subjectEditText, this@AddSupportTicketActivity)
                noErrors = false
            }
        }
        if (details.isEmpty()) {
            ViewUtils.shakeView(mainView.detailsEditText, this@AddSupportTicketActivity)
            noErrors = false
        }
        if (noErrors) {
            if (isReplying) {
                val intent = Intent()
                // A reply returns just the details string, not a ticket.
                intent.putExtra(REPLY_DETAILS_RESULT, details.toString())
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                // The returned ticket carries the department id set by the picker or by the
                // first-key default, plus the subject and details.
                ticket.subject = subject.toString()
                ticket.details = details.toString()
                val intent = Intent()
                intent.putExtra(SUPPORT_TICKET_RESULT, ticket)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun onApiResultSuccess(task: BaseApiTask, response: NetworkResponse) {
        super.onApiResultSuccess(task, response)
        // Other tasks are ignored, and a parsed entity that is not a GetDepartamentsResult leaves
        // the form unchanged.
        if (task is GetDepartmentsTask) {
            val mayBeResult = (response.parsedEntity as? GetDepartamentsResult)
            mayBeResult?.let {
                departaments = it.data
                // With an empty map nothing is preselected and the button gets no listener, so
                // departamentId keeps whatever value SupportTicket starts with.
                if (departaments.keys.isNotEmpty()) {
                    val firstKey = departaments.keys.first()
                    mainView.departmentView.numberText = departaments[firstKey] ?: ""
                    ticket.departamentId = firstKey
                    mainView.departmentView.button.setOnClickListener {
                        val ctrl = PickerAlertDialogController(departaments.values.toTypedArray(), null, object : PickerAlertDialogController.OnPickerAlertSelectedListener {
                            override fun onPickerAlertSelected(position: Int) {
                                lastDepartment = position
                                // A position maps to a key through keys.toTypedArray(), which
                                // lines up with the values array shown in the picker because both
                                // follow the map's entry order; with {"3" to "Billing", "7" to
                                // "Sales"}, position 1 stores "7" and shows "Sales".
                                val firstKey = departaments.keys.toTypedArray()[lastDepartment]
                                mainView.departmentView.numberText = departaments[firstKey] ?: ""
                                ticket.departamentId = firstKey
                            }
                        
                        }, lastDepartment)
                        ctrl.showIn(this)
                    }
                }

            }
        }
    }
}
