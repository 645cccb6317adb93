/*
 * Fetches the current plan of one extension from the company-domain host and parses the reply as
 * PlansResponse, with extension_id as the only param. Success stores nothing, and failures go to
 * the general error display.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.plans.PlansResponse

class GetPlanTask(
    taskCallback: BaseTask.TaskCallback,
    extensionId: Long,
    companyDomain: String,
) : BaseGenericHostTask(
    taskCallback,
    mapOf("extension_id" to extensionId.toString()),
    PlansResponse::class.java,
    companyDomain,
    ApiPaths.instance.getPlan
) {
    override fun isNeedToShowGeneralError(): Boolean = true

    override fun internalHandleSuccessfulResult(response: NetworkResponse?) {
    }
}
