/*
 * Requests the my-addons path on the company's own host for an extension, sending only its id. The
 * reply is parsed as FetchMyAddonsResponse. General errors are not shown, and success needs no
 * handling here.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.addons.FetchMyAddonsResponse

/**
 * A null companyDomain throws NullPointerException from the !! during construction, before any
 * request exists.
 */
class FetchMyAddonsTask(taskCallback: TaskCallback?, extId: Long, companyDomain: String?) : BaseGenericHostTask(taskCallback, prepareParams(extId), FetchMyAddonsResponse::class.java, companyDomain!!, ApiPaths.instance.fetchMyAddons) {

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
