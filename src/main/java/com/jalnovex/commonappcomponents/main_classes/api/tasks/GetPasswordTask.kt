/*
 * Posts extension_id plus whichever of username, password, uuid and code are non-empty to the
 * password path, and parses the reply as GetPasswordResult. Callers can pass any mix of the
 * optional fields. Only extensionId and code lack defaults.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import android.text.TextUtils
import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse

class GetPasswordTask(
    callback: BaseTask.TaskCallback,
    username: String? = null,
    password: String? = null,
    extensionId: String,
    uuid: String? = null,
    code: String?,
) : BaseUrlEncodedBodyTask(
    callback,
    createParams(username, password, extensionId, uuid, code),
    GetPasswordResult::class.java
) {

    override fun getUrl(): String {
        return ApiPaths.instance.getPassword
    }

    override fun internalHandleSuccessfulResult(response: NetworkResponse?) {
    }

    override fun isNeedToShowGeneralError(): Boolean = true

    companion object {
        private fun createParams(
            username: String?,
            password: String?,
            extensionId: String,
            uuid: String?,
            code: String?,
        ): MutableMap<String, String> {
            val params: MutableMap<String, String> = mutableMapOf("extension_id" to extensionId)

            // TextUtils.isEmpty treats null and "" alike, so the !! after it cannot fail. For
            // example, username null and code "123" give {extension_id, code=123}.
            if (!TextUtils.isEmpty(username)) {
                params["username"] = username!!
            }

            // Unlike the other tasks, this password is sent as given, not hashed.
            if (!TextUtils.isEmpty(password)) {
                params["password"] = password!!
            }

            if (!TextUtils.isEmpty(uuid)) {
                params["uuid"] = uuid!!
            }

            if (!TextUtils.isEmpty(code)) {
                params["code"] = code!!
            }

            return params
        }
    }
}
