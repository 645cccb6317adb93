/*
 * Requests available add-ons and service upgrades from the company host and parses the reply as
 * AvailableAddonsAndPackageUpgradesResponse. It authenticates with the service login and the SHA-1
 * hashed service password, and also sends the extension id. General errors are shown, and nothing
 * is stored on success.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.upgrades.AvailableAddonsAndPackageUpgradesResponse
import com.jalnovex.commonappcomponents.main_classes.utils.SHA1

/**
 * A null companyDomain throws from !! during construction, before any request is made.
 */
class GetAvailableAddonsAndPackageUpgradesTask(taskCallback: TaskCallback?, extensionId: String,
                                               sipUser: String,
                                               sipPassword: String,
                                               companyDomain: String?) : BaseGenericHostTask(taskCallback, createParams(extensionId, sipUser, sipPassword), AvailableAddonsAndPackageUpgradesResponse::class.java, companyDomain!!, ApiPaths.instance.getAvailableAddonsAndServiceUpgrades) {

    override fun internalHandleSuccessfulResult(networkResponse: NetworkResponse?) {
        // nothing
    }

    override fun isNeedToShowGeneralError(): Boolean {
        return true
    }

    companion object {
        /**
         * Unlike the extension-password tasks, this sends sipUser and the hash of sipPassword
         * under service_login and service_password. extensionId is passed through unchanged as a
         * string.
         */
        private fun createParams(extensionId: String, sipUser: String, sipPassword: String): Map<String, String> {
            val params: MutableMap<String, String> = HashMap()
            params["service_login"] = sipUser
            val shaedPwd = SHA1.sha1(sipPassword)
            params["service_password"] = shaedPwd
            params["extension_id"] = extensionId
            return params
        }
    }
}
