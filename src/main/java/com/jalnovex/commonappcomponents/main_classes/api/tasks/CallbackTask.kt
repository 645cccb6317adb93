/*
 * Sends a callback request to the fixed callback URL as a url-encoded POST. It authenticates
 * either with account credentials or with an extension id and the SHA1.sha1 value of the SIP
 * password. The 200 body is parsed as BaseMainServerResponse, and the success hook stores nothing.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import android.text.TextUtils
import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.BaseMainServerResponse
import com.jalnovex.commonappcomponents.main_classes.utils.SHA1

class CallbackTask(taskCallback: BaseTask.TaskCallback?,
                   username: String,
                   password: String,
                   extensionId: Long,
                   sipPassword: String,
                   number: String,
                   cidNumber: String): BaseUrlEncodedBodyTask(taskCallback, createParams(username, password, extensionId, sipPassword, number, cidNumber), BaseMainServerResponse::class.java) {

    override fun getUrl(): String? {
        var url: String? = null

        url = ApiPaths.instance.callback

        return url
    }

    override fun internalHandleSuccessfulResult(response: NetworkResponse?) {

    }

    override fun isNeedToShowGeneralError(): Boolean {
        return true
    }

    companion object {

        /**
         * This runs before the superclass constructor, which is why it lives in the companion
         * object and takes every value as an argument.
         */
        private fun createParams(username: String,
                                 password: String,
                                 extensionId: Long,
                                 sipPassword: String,
                                 number: String,
                                 cidNumber: String): MutableMap<String, String> {
            val params: MutableMap<String, String> = HashMap<String, String>()

            // Without account credentials the extension id and the hashed SIP password are sent
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                params["extension_id"] = extensionId.toString()
                // If either username or password is empty, both are dropped, even the one that is
                // not empty.
                val encodedPassword = SHA1.sha1(sipPassword)
                params["password"] = encodedPassword
            } else {
                params["username"] = username
                params["password"] = password
            }

            // Every "+" is removed, not only a leading one, so "+123" becomes "123".
            params["contact"] = number.replace("+", "")
            params["cid_number"] = cidNumber.replace("+", "")

            return params
        }
    }
}
