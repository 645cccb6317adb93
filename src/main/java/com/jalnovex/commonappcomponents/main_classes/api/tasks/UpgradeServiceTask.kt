/*
 * Asks the company's host to move a service to another package and price. It sends the service
 * login, the SHA1-hashed password, the extension id and the target ids to the upgrade-package
 * path. Success has no local effect, and the task asks for the general error on failure.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.BaseMainServerResponse
import com.jalnovex.commonappcomponents.main_classes.utils.SHA1

/**
 * addonId is sent as service_id, upgradeId as to_package_id and priceId as to_price_id. A null
 * companyDomain throws before any request is made.
 */
class UpgradeServiceTask(taskCallback: TaskCallback?, extensionId: String, sipUser: String, sipPassword: String, addonId: String,
                         upgradeId: String, priceId: String, companyDomain: String?)
    : BaseGenericHostTask(taskCallback, hashMapOf(
        "service_login" to sipUser,
        "service_password" to SHA1.sha1(sipPassword),
        "extension_id" to extensionId,
        "to_price_id" to priceId,
        "to_package_id" to upgradeId,
        "service_id" to addonId), BaseMainServerResponse::class.java, companyDomain!!, ApiPaths.instance.upgradeServicePackage) {
    override fun internalHandleSuccessfulResult(response: NetworkResponse?) {
        // none
    }

    override fun isNeedToShowGeneralError(): Boolean {
        return true
    }
}
