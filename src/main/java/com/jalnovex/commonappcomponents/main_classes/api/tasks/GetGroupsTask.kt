/*
 * Fetches the addon groups available to an extension from the company-domain host and parses the
 * reply as AvailableGroupsResponse. The only param is extension_id as decimal text, built in the
 * companion because it must exist before the base constructor runs.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.addons.AvailableGroupsResponse

class GetGroupsTask(
    taskCallback: BaseTask.TaskCallback,
    extensionId: Long,
    companyDomain: String
) : BaseGenericHostTask(
    taskCallback,
    createParams(extensionId),
    AvailableGroupsResponse::class.java,
    companyDomain,
    ApiPaths.instance.getAvailableAddonGroups) {
    override fun isNeedToShowGeneralError(): Boolean = true

    /**
     * Empty, so success keeps no state.
     */
    override fun internalHandleSuccessfulResult(response: NetworkResponse?) {
    }

    companion object {
        private fun createParams(extId: Long): Map<String, String> {
            return mapOf("extension_id" to extId.toString())
        }
    }
}
