/*
 * Creates a support ticket by posting extension credentials and ticket fields to the addTicket
 * path, and parses the reply as BaseMainServerResponse. The password is sent only as its SHA1
 * hash, priority is always medium, and failures show the general error.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.BaseMainServerResponse
import com.jalnovex.commonappcomponents.main_classes.model.SupportTicket
import com.jalnovex.commonappcomponents.main_classes.utils.SHA1

class AddTicketTask(
    taskCallback: BaseTask.TaskCallback,
    extensionId: String,
    password: String,
    supportTicket: SupportTicket
) : BaseUrlEncodedBodyTask(
    taskCallback,
    AddTicketTask.Companion.createParams(extensionId, password, supportTicket),
    BaseMainServerResponse::class.java
) {
    private val isNeedToShowGeneralError = true
    /**
     * Read once when the task is built, so getUrl keeps returning this value even if
     * ApiPaths.instance later changes.
     */
    private val url: String = ApiPaths.instance.addTicket

    override fun isNeedToShowGeneralError(): Boolean {
        return isNeedToShowGeneralError
    }

    override fun getUrl(): String {
        return url
    }

    override fun internalHandleSuccessfulResult(response: NetworkResponse?) {
    }

    companion object {
        /**
         * Does not use ParamsUtils.authParams; the credentials are set explicitly, and
         * department_id comes from the departamentId field.
         */
        private fun createParams(
            extensionId: String,
            password: String,
            supportTicket: SupportTicket
        ) = mapOf(
            "extension_id" to extensionId,
            "password" to SHA1.sha1(password),
            "department_id" to supportTicket.departamentId,
            "summary" to supportTicket.subject,
            "priority" to "medium",
            "details" to supportTicket.details
        )
    }
}
