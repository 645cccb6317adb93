/*
 * Posts registration parameters to a URL chosen by the caller and parses the reply as
 * RegistrationResponseOk, whose data holds username, password and client_id. Success handling
 * stores nothing in this task.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.BaseMainServerResponse

class RegisterTask(taskCallback: TaskCallback?, params: Any?, private val url: String) : BaseUrlEncodedBodyTask(taskCallback, params, RegistrationResponseOk::class.java) {

    /**
     * The endpoint comes from the constructor rather than from ApiPaths.
     */
    override fun getUrl(): String {
        return url
    }

    class RegistrationResponseOk : BaseMainServerResponse() {
        var data: RegistrationSuccessDataEntity? = null
    }

    class RegistrationSuccessDataEntity {
        var username: String? = null
        var password: String? = null
        var client_id: String? = null
    }

    override fun internalHandleSuccessfulResult(response: NetworkResponse?) {
    }

    override fun isNeedToShowGeneralError(): Boolean = true
}
