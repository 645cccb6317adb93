/*
 * Requests a callback for a contact, choosing one set of authorization values by priority and a
 * host by the contact's prefix. The params map is built inline in the superclass call because no
 * instance state exists yet, and it always carries the contact with "+" removed. On success, the
 * order group and service ids from the response are copied into UserStore. An error or unparsable
 * body leaves UserStore unchanged.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.utils.SHA1

class CallbackTask2(taskCallback: BaseTask.TaskCallback,
                    val contact: String,
                    pushCode: String? = null,
                    deviceToken: String? = null,
                    username: String? = null,
                    password: String? = null,
                    extensionId: String? = null,
                    extensionPassword: String? = null,
                    uuid: String? = null): BaseUrlEncodedBodyTask(taskCallback,
                                                         mutableMapOf("contact" to contact.replace("+", "")).apply {
                                                             // The first complete set of credentials is used for authorization
                                                             if (!pushCode.isNullOrEmpty() && !deviceToken.isNullOrEmpty()) {
                                                                 // Both values of a pair must be non-empty, so a lone
                                                                 // push_code falls through to the next pair. If no
                                                                 // pair is complete, only contact is sent.
                                                                 put("push_code", pushCode)
                                                                 put("device_token", deviceToken)
                                                             } else if (!username.isNullOrEmpty() && !password.isNullOrEmpty()) {
                                                                 put("username", username)
                                                                 put("password", password)
                                                             } else if (!extensionId.isNullOrEmpty() && !extensionPassword.isNullOrEmpty()) {
                                                                 // This branch is reached only when neither the push
                                                                 // pair nor the account pair is complete. For
                                                                 // example, with extensionId, extensionPassword and
                                                                 // uuid all set, this branch wins and uuid is not
                                                                 // sent.
                                                                 put("extension_id", extensionId)
                                                                 val encodedPassword = SHA1.sha1(extensionPassword)
                                                                 put("password", encodedPassword)
                                                             } else if (!extensionId.isNullOrEmpty() && !uuid.isNullOrEmpty()) {
                                                                 put("extension_id", extensionId)
                                                                 put("uuid", uuid)
                                                             }
                                                         },
                                                         CallbackTask2Response::class.java) {

    override fun getUrl(): String? {
        var url: String? = null

        // The prefix test uses the contact without "+", so "+380..." and "380..." both go to the
        // regional host. The formatted URL no longer contains %s, so prepareRequest uses it
        // unchanged.
        url = if (contact.replace("+", "").startsWith("380")) {
            val ukraineApiHost = "regional-api.example"
            String.format(ApiPaths.instance.endpointNoHost, ukraineApiHost) + "/callback"
        } else {
            ApiPaths.instance.callback
        }

        return url
    }

    override fun internalHandleSuccessfulResult(response: NetworkResponse?) {
        // The safe cast yields null when parsedEntity is an error response or null, and in that
        // case nothing is stored.
        val parsedResponse = response?.parsedEntity as? CallbackTask2Response

        if (parsedResponse != null) {
            val userStore = UserStore.instance
            // This runs after the callback's onPostExecute, so the callback does not yet see these
            // ids.
            userStore.orderGroupId = parsedResponse.data.order_group_id
            userStore.orderServiceId = parsedResponse.data.order_service_id
        }
    }

    override fun isNeedToShowGeneralError(): Boolean {
        return true
    }
}
