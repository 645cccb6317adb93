/*
 * Sends an extension id, service login and SHA1-hashed password to a caller-supplied url on the
 * company domain, with no amount. Success changes nothing locally, and the task asks for the
 * general error to be shown.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.BaseMainServerResponse
import com.jalnovex.commonappcomponents.main_classes.utils.SHA1

class TopupEsimTask(taskCallback: TaskCallback?, sipUser: String, sipPassword: String, extensionId: Long, companyDomain: String, url: String):
    BaseGenericHostTask(taskCallback, mapOf(
        "extension_id" to extensionId.toString(),
        "service_login" to sipUser,
        "service_password" to SHA1.sha1(sipPassword)
    ), BaseMainServerResponse::class.java, companyDomain, url){
    override fun internalHandleSuccessfulResult(response: NetworkResponse?) {
    }

    override fun isNeedToShowGeneralError() = true
}
