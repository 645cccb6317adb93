/*
 * Registers the device's push token with the server as an Android, non-sandbox device. No response
 * class is passed, and success adds no handling.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse

class SendPushTask(taskCallback: TaskCallback, deviceToken: String) : BaseUrlEncodedBodyTask(taskCallback,
        mapOf("os" to "Android", "device_token" to deviceToken, "sandbox" to "false"),
        null) {

    override fun isNeedToShowGeneralError(): Boolean = true

    override fun getUrl(): String = ApiPaths.instance.sendPush

    override fun internalHandleSuccessfulResult(response: NetworkResponse?) {}
}
