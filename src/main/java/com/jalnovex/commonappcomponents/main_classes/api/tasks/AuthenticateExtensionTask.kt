/*
 * Authenticates an extension by posting the extension id, SHA1-hashed password and login to the
 * authenticateExtension path on ApiPaths.instance.domain. The reply is parsed into the nested
 * AuthenticateExtensionResponse, and its data string is stored as
 * UserStore.instance.companyDomain. Errors are not shown to the user.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.BaseMainServerResponse
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.utils.SHA1

class AuthenticateExtensionTask(taskCallback: BaseTask.TaskCallback?, extensionId: String, sipPassword: String,
                                sipUser: String) : BaseGenericHostTask(taskCallback,
    createParams(extensionId, sipPassword, sipUser), AuthenticateExtensionResponse::class.java,
    ApiPaths.instance.domain, ApiPaths.instance.authenticateExtension) {

    override fun internalHandleSuccessfulResult(response: NetworkResponse?) {
        // A null response leaves the stored company domain unchanged.
        if (response == null) {
            return
        }
        val entity = response.parsedEntity
        // If the parsed entity is of another type, nothing is stored.
        if (entity is AuthenticateExtensionResponse) {
            // A null data clears the stored domain to an empty string instead of keeping the
            // previous value.
            UserStore.instance.companyDomain = entity.data ?: ""
        }
    }

    override fun isNeedToShowGeneralError(): Boolean {
        return false
    }

    /**
     * Nested reply type; data holds the string that becomes companyDomain.
     */
    class AuthenticateExtensionResponse : BaseMainServerResponse() {
        var data: String? = null
    }

    companion object {
        private fun createParams(extensionId: String, sipPassword: String, sipUser: String): Map<String, String> {
            val result = HashMap<String, String>()
            result["extension_id"] = extensionId
            result["password"] = SHA1.sha1(sipPassword)
            result["login"] = sipUser
            return result
        }
    }
}
