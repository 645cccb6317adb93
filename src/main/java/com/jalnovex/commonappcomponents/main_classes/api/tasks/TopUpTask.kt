/*
 * Requests a balance top-up for an extension through the generic-host task. It sends the service
 * login, the SHA1-hashed password and the amount to the replenish path on the company domain.
 * Success needs no local change.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.BaseMainServerResponse
import com.jalnovex.commonappcomponents.main_classes.utils.SHA1

/**
 * companyDomain is nullable but force-unwrapped, so a null value throws before any request.
 */
class TopUpTask(taskCallback: TaskCallback?, extensionId: Long, sipLogin: String, sipPassword: String, amount: String, companyDomain: String?) : BaseGenericHostTask(taskCallback, hashMapOf(
    "extension_id" to extensionId.toString(),
    "service_login" to sipLogin,
    "service_password" to SHA1.sha1(sipPassword),
    "replenish_amount" to amount), BaseMainServerResponse::class.java, companyDomain!!, ApiPaths.instance.replenishServiceBalance) {
    override fun internalHandleSuccessfulResult(response: NetworkResponse?) {
        // none
    }

    override fun isNeedToShowGeneralError(): Boolean {
        return true
    }
}
