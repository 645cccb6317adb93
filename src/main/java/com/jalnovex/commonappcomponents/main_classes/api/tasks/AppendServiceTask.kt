/*
 * Posts a service order for a client to a url the caller supplies. The body holds the client,
 * service and order group ids, the mobile phone and the device's default time zone. The reply is
 * parsed as BaseMainServerResponse. Success needs no local handling, and failures show the general
 * error.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.BaseMainServerResponse
import java.util.TimeZone

class AppendServiceTask(taskCallback: BaseTask.TaskCallback?, clientId: String, phoneNumber: String, orderGroupId: String,
    serviceId: String, url: String) : BaseUrlEncodedBodyTask(taskCallback,
        AppendServiceTask.Companion.createParams(clientId, phoneNumber, orderGroupId, serviceId),
        BaseMainServerResponse::class.java) {

    /**
     * Assigned in init from the constructor argument, so getUrl returns whatever url the caller
     * passed.
     */
    private val url: String

    override fun getUrl(): String {
        return url
    }

    override fun internalHandleSuccessfulResult(response: NetworkResponse?) {}
    override fun isNeedToShowGeneralError(): Boolean {
        return true
    }

    companion object {
        private fun createParams(clientId: String, phoneNumber: String, orderGroupId: String,
            serviceId: String): HashMap<String, String> {
            // Starts from an empty map, so no auth parameters are included in this request.
            val result = HashMap<String, String>()
            result["client_id"] = clientId
            result["service_id"] = serviceId
            result["mobile_phone"] = phoneNumber
            // Sends the zone ID string, such as Europe/Berlin, as read when the task is built,
            // rather than an offset.
            result["timezone"] = TimeZone.getDefault().id
            result["order_group_id"] = orderGroupId
            return result
        }
    }

    init {
        this.url = url
    }
}
