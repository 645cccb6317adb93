/*
 * Requests plain-format provisioning data for one uuid and returns the body text unparsed. No
 * params or response class are given, because the whole request is encoded in the URL.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import java.net.URL

class GetProvisioningTask(
    taskCallback: BaseTask.TaskCallback,
    val uuid: String,
) : BaseUrlEncodedBodyTask(taskCallback, null, null) {
    override fun getUrl(): String {
        // String.format places the uuid into the query string exactly as given.
        val urlStr =
            String.format(
                "https://portal.voip-provider.example/client/plugin/fs_manager/provisioning?format=plain&uuid=%s",
                uuid)
        // Building a URL throws MalformedURLException when the string cannot be parsed as one.
        return URL(urlStr).toString()
    }

    /**
     * Returns the raw body, possibly null, whatever the response code.
     */
    override fun parseResult(responseCode: Int, bodyToParse: String?): Any? {
        return bodyToParse
    }

    override fun internalHandleSuccessfulResult(response: NetworkResponse?) {
    }

    override fun isNeedToShowGeneralError(): Boolean = true
}
