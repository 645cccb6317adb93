/*
 * Posts extension_id and the SHA-1 of the password as a URL-encoded body to the DID path, and
 * parses the reply as GetDIdsResponseEntity. The callback may be null, and success stores nothing.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.upgrades.GetDIdsResponseEntity
import com.jalnovex.commonappcomponents.main_classes.utils.SHA1

class GetDidTask(
    taskCallback: BaseTask.TaskCallback?,
    extensionId: Long,
    password: String,
) : BaseUrlEncodedBodyTask(
    taskCallback,
    createParams(extensionId, password),
    GetDIdsResponseEntity::class.java) {
    private val TAG = "GetDidTask"
    override fun getUrl(): String? {
        return ApiPaths.instance.getDid
    }

    override fun internalHandleSuccessfulResult(response: NetworkResponse?) {
    }

    override fun isNeedToShowGeneralError(): Boolean = true

    companion object {
        /**
         * Builds a LinkedHashMap so that extension_id comes before password in insertion order.
         * The Long id becomes decimal text, for example 1042 gives "1042".
         */
        private fun createParams(extensionId: Long, password: String): Map<String, String> {
            val params: MutableMap<String, String> = LinkedHashMap()
            params["extension_id"] = extensionId.toString()
            val passwordSha1: String = SHA1.sha1(password)
            params["password"] = passwordSha1
            return params
        }
    }
}
