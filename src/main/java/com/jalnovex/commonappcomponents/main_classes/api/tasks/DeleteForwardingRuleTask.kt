/*
 * Deletes one forwarding rule by posting the extension id, the SHA-1 hashed password and the
 * forwarding id as a URL-encoded body to the delete path. No response type is given, success needs
 * no handling, and general errors are requested.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.utils.SHA1

class DeleteForwardingRuleTask(taskCallback: TaskCallback, extensionId: String, password: String, forwardingId: String) : BaseUrlEncodedBodyTask(taskCallback, mapOf(
        "extension_id" to extensionId,
        "password" to SHA1.sha1(password),
        "forwarding_id" to forwardingId), null) {

    /**
     * The path is read from ApiPaths once, when the task is constructed, not on each getUrl call.
     */
    private val url: String = ApiPaths.instance.deleteForwardingRule
    private val needToShowGeneralError = true

    override fun getUrl(): String {
        return url
    }

    override fun isNeedToShowGeneralError(): Boolean {
        return needToShowGeneralError
    }

    override fun internalHandleSuccessfulResult(networkResponse: NetworkResponse?) {
        // do nothing
    }

}
