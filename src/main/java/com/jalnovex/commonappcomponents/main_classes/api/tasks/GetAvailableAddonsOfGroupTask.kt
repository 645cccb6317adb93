/*
 * Requests the add-ons of one group from the company host, sending extension_id and
 * addons_group_id and parsing the reply as AvailablePlansResponse. General errors are shown, and
 * success needs no handling. companyDomain is non-null by type here, so no !! is needed.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.plans.AvailablePlansResponse

class GetAvailableAddonsOfGroupTask(
    taskCallback: TaskCallback,
    groupId: String,
    extensionId: Long,
    companyDomain: String
) : BaseGenericHostTask(
    taskCallback,
    mapOf(
        "extension_id" to extensionId.toString(),
        "addons_group_id" to groupId
    ),
    AvailablePlansResponse::class.java,
    companyDomain,
    ApiPaths.instance.getAvailableAddonsByGroupID
) {

    override fun internalHandleSuccessfulResult(networkResponse: NetworkResponse?) {
    }

    override fun isNeedToShowGeneralError(): Boolean {
        return true
    }
}
