/*
 * Fetches the department list from the company-domain host with extension_id and a SHA-1 hashed
 * password, and parses the reply as GetDepartamentsResult. createParams must run before the base
 * constructor, which is why it lives in the companion object.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.GetDepartamentsResult
import com.jalnovex.commonappcomponents.main_classes.utils.SHA1

class GetDepartmentsTask(
    taskCallback: BaseTask.TaskCallback,
    extensionId: String,
    password: String,
    companyDomain: String
) : BaseGenericHostTask(
    taskCallback,
    createParams(extensionId, password),
    GetDepartamentsResult::class.java,
    companyDomain,
    ApiPaths.instance.getDepartments) {

    /**
     * Fixed to true, so failures always reach the general error display.
     */
    private val isNeedToShowGeneralError = true
    public override fun isNeedToShowGeneralError(): Boolean = isNeedToShowGeneralError

    override fun internalHandleSuccessfulResult(response: NetworkResponse?) {
    }

    companion object {
        /**
         * extensionId goes in exactly as given, with no conversion, unlike the tasks that take a
         * Long.
         */
        private fun createParams(extensionId: String, password: String): Map<String, String> {
            return mapOf(
                "extension_id" to extensionId,
                "password" to SHA1.sha1(password))
        }
    }
}
