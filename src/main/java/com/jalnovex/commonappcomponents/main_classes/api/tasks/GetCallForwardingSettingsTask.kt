/*
 * Posts an extension id and the SHA-1 of a password as a URL-encoded body to the
 * forwarding-settings path, and parses the reply as GetCallForwardingSettingsResponse. Unlike the
 * host-based tasks, its URL comes from getUrl rather than from a domain and path pair.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.GetCallForwardingSettingsResponse
import com.jalnovex.commonappcomponents.main_classes.utils.SHA1

class GetCallForwardingSettingsTask(
    taskCallback: BaseTask.TaskCallback,
    extensionId: Long,
    password: String,
) : BaseUrlEncodedBodyTask(
    taskCallback,
    mapOf(
        "extension_id" to extensionId,
        "password" to SHA1.sha1(password)),
    GetCallForwardingSettingsResponse::class.java) {
    private val TAG = "GetCallForwardingSettingsTask"
    override fun getUrl(): String? {
        return ApiPaths.instance.getForwardSettings
    }

    /**
     * Empty, so success stores nothing.
     */
    override fun internalHandleSuccessfulResult(response: NetworkResponse?) {
    }

    override fun isNeedToShowGeneralError(): Boolean = true
}
