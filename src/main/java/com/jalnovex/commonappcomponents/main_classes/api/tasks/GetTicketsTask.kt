/*
 * Lists the support tickets of an extension. It sends the extension id and the SHA1 hash of the
 * password as form fields and parses the reply as GetTicketsResponse.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.GetTicketsResponse
import com.jalnovex.commonappcomponents.main_classes.utils.SHA1

class GetTicketsTask(taskCallback: TaskCallback, extensionId: Long, password: String) : BaseUrlEncodedBodyTask(taskCallback,
        mapOf("extension_id" to extensionId, "password" to SHA1.sha1(password)),
        GetTicketsResponse::class.java) {

    private val TAG = "GetCallForwardingSettingsTask"

    override fun getUrl(): String = ApiPaths.instance.getTickets

    override fun internalHandleSuccessfulResult(response: NetworkResponse?) {}
    override fun isNeedToShowGeneralError(): Boolean = true
}
