/*
 * Requests SMS data for one extension from a company-specific host and parses the reply as
 * PlansResponse. The extension id is sent as a string, and failures opt into the general error
 * display.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.plans.PlansResponse

class GetSmsTask(taskCallback: TaskCallback, extensionId: Long, companyDomain: String) : BaseGenericHostTask(taskCallback,
        mapOf("extension_id" to extensionId.toString()),
        PlansResponse::class.java, companyDomain, ApiPaths.instance.getSms) {

    override fun isNeedToShowGeneralError(): Boolean = true

    override fun internalHandleSuccessfulResult(response: NetworkResponse?) {
    }

}
