/*
 * Asks the available add-ons path on the company's own host for the add-ons of an extension,
 * sending only its id. The reply is parsed as FetchAvailableAddonsResponse. General errors are not
 * shown, and success is not handled here.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.addons.FetchAvailableAddonsResponse

/**
 * companyDomain must not be null, because the !! throws NullPointerException while the task is
 * being constructed.
 */
class FetchAvailableAddonsTask(taskCallback: TaskCallback?, extId: Long, companyDomain: String?) : BaseGenericHostTask(taskCallback, prepareParams(extId), FetchAvailableAddonsResponse::class.java, companyDomain!!, ApiPaths.instance.fetchAvailableAddons) {

    override fun internalHandleSuccessfulResult(networkResponse: NetworkResponse?) {
        // nothing
    }

    override fun isNeedToShowGeneralError(): Boolean {
        return false
    }

    companion object {
        private fun prepareParams(extensionId: Long): Map<String, String> {
            val params: MutableMap<String, String> = HashMap()
            params["extension_id"] = extensionId.toString()
            return params
        }
    }
}
