/*
 * Fetches the available SMS plans for one extension from the company-domain host. The reply is
 * parsed with the same AvailablePlansResponse type as the plan list, and extension_id is the only
 * param.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.plans.AvailablePlansResponse

class GetAvailableSmsTask(
    taskCallback: BaseTask.TaskCallback,
    extensionId: Long,
    companyDomain: String,
) : BaseGenericHostTask(
    taskCallback,
    mapOf("extension_id" to extensionId.toString()),
    AvailablePlansResponse::class.java,
    companyDomain,
    ApiPaths.instance.getAvailableSmsPlans) {

    override fun isNeedToShowGeneralError(): Boolean = true

    /**
     * Empty, so success leaves no state behind.
     */
    override fun internalHandleSuccessfulResult(response: NetworkResponse?) {
    }
}
