package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.BaseMainServerResponse
import java.io.Serializable

/**
 * Checks an account's username and password; the reply lists the SIP accounts of that account.
 * The login flow picks one of them from the ApiResultEvent, so nothing is stored here.
 */
class AuthTask(taskCallback: TaskCallback?, params: Any?) : BaseUrlEncodedBodyTask(taskCallback, params, AuthResultOK::class.java) {

    override fun getUrl(): String = ApiPaths.instance.auth

    override fun internalHandleSuccessfulResult(response: NetworkResponse?) {
    }

    override fun isNeedToShowGeneralError(): Boolean = true

    class AuthResultOK : BaseMainServerResponse() {
        var data: Array<SipAccount> = arrayOf()
    }

    /**
     * One SIP login. It also comes from a login link or QR code, and travels between screens as
     * an intent extra; the password may be left out and fetched later with GetPasswordTask.
     */
    class SipAccount : Serializable {
        var extension_id: Long = 0
        var login: String? = null
        var domain: String? = null
        var password: String? = null
        var contact: String? = null
        var uuid: String? = null
    }
}
