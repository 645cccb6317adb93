/*
 * Asks the rate path for the rate of a number. It sends the extension id, the SHA-1 hashed
 * password and the number as a URL-encoded body, and names RateResponseEntity as the type to parse
 * into. The success handler stores nothing, and general errors are not requested.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.utils.SHA1

class CheckRateTask(taskCallback: TaskCallback?, extensionId: Long, password: String, number: String) : BaseUrlEncodedBodyTask(taskCallback, prepareParams(extensionId, password, number), RateResponseEntity::class.java) {
    /**
     * Holds rate, country and currency as strings. Unlike the balance entity, it does not extend
     * BaseMainServerResponse.
     */
    class RateResponseEntity {
        var rate: String? = null
        var country: String? = null
        var currency: String? = null
    }
    /**
     * Keeps the number exactly as given, including any plus sign, while the request body carries
     * the stripped form.
     */
    val number: String

    init {
        this.number = number
    }

    override fun getUrl(): String {
        return ApiPaths.instance.rate
    }

    override fun internalHandleSuccessfulResult(networkResponse: NetworkResponse?) {
    }

    override fun isNeedToShowGeneralError(): Boolean {
        return false
    }

    companion object {
        private fun prepareParams(extensionId: Long, password: String, number: String): Map<String, String> {
            val params: MutableMap<String, String> = HashMap()
            params["extension_id"] = extensionId.toString()
            val shaedPwd = SHA1.sha1(password)
            params["password"] = shaedPwd
            // Removes every plus sign, so "+441234" is sent as "441234". The regex escapes +
            // because it is a quantifier.
            val number = number.replace("\\+".toRegex(), "")
            params["number"] = number
            return params
        }
    }
}
