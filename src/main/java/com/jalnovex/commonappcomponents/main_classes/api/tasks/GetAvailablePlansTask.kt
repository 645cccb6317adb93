/*
 * Requests the available plans for one extension from the company-domain host and parses the reply
 * as AvailablePlansResponse. The only request param is extension_id as decimal text, and failures
 * go to the general error display.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.plans.AvailablePlansResponse

class GetAvailablePlansTask(
    taskCallback: BaseTask.TaskCallback,
    extensionId: Long,
    companyDomain: String,
) : BaseGenericHostTask(
    taskCallback,
    mapOf("extension_id" to extensionId.toString()),
    AvailablePlansResponse::class.java,
    companyDomain,
    ApiPaths.instance.getAvailablePlans) {
    override fun isNeedToShowGeneralError(): Boolean = true

    /**
     * Left empty, so a successful reply stores nothing here.
     */
    override fun internalHandleSuccessfulResult(response: NetworkResponse?) {
    }
}
