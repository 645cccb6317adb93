/*
 * Logs in with parameters built by the caller and records the returned endpoint id and domain in
 * UserStore. This task adds no fields of its own, and errors do not request the general error
 * display.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.BaseMainServerResponse
import com.jalnovex.commonappcomponents.main_classes.model.UserStore

class LoginTask(taskCallback: TaskCallback?, params: Any?) : BaseUrlEncodedBodyTask(taskCallback, params, LoginResponseEntity::class.java) {

    override fun getUrl(): String {
        return ApiPaths.instance.login
    }

    class LoginResponseEntity : BaseMainServerResponse() {
        var data: LoginResponseData? = null
    }

    class LoginResponseData {
        var endpoint_id: String? = null
        var arn: String? = null
        var domain: String? = null
    }

    override fun isNeedToShowGeneralError(): Boolean = false

    override fun internalHandleSuccessfulResult(response: NetworkResponse?) {
        val entity = response!!.parsedEntity

        // A reply that is not a LoginResponseEntity, or that carries no data, changes nothing.
        if (entity !is LoginResponseEntity) return

        val data = entity.data
        if (data != null) {
            val userStore = UserStore.instance
            userStore.endpointId = data.endpoint_id ?: ""
            val domain = data.domain
            // An empty or missing domain keeps the stored one, whereas a missing endpoint id
            // clears it to an empty string.
            if (!domain.isNullOrEmpty()) {
                userStore.domain = domain
            }
        }
    }
}
