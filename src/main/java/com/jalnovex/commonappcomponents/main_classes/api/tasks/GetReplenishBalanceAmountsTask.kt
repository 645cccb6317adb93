/*
 * Requests the replenish amounts available to one extension from a company-specific host. The
 * extension id is sent as a string, and the reply is parsed into GetReplenishAmountsEntity.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse

class GetReplenishBalanceAmountsTask(taskCallback: TaskCallback,
                                     extensionId: Long,
                                     companyDomain: String) : BaseGenericHostTask(taskCallback,
        mapOf("extension_id" to extensionId.toString()),
        GetReplenishAmountsEntity::class.java, companyDomain, ApiPaths.instance.getAvailableReplenishBalances) {

    override fun isNeedToShowGeneralError(): Boolean = true

    /**
     * Success adds no local handling and changes no stored state.
     */
    override fun internalHandleSuccessfulResult(response: NetworkResponse?) {
    }

}
