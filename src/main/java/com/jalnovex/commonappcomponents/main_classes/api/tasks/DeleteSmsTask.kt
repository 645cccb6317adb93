/*
 * Deletes several SMS messages in one request with no callback. It adds their ids, as a bracketed
 * list, to the auth params from ParamsUtils. No response type is given, and general errors are not
 * shown.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.ParamsUtils
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse

/**
 * apply adds the sms entry to the map that ParamsUtils.authParams returns. An empty smsIds array
 * is sent as "[]".
 */
class DeleteSmsTask(smsIds: Array<Long>) : BaseUrlEncodedBodyTask(null, ParamsUtils.authParams.apply {
    // map to string: [312,312,312]
    this["sms"] = smsIds.joinToString(separator = ",", prefix = "[", postfix = "]")
}, null) {

    override fun getUrl(): String {
        return ApiPaths.instance.deleteSms
    }

    override fun internalHandleSuccessfulResult(networkResponse: NetworkResponse?) {
    }

    override fun isNeedToShowGeneralError(): Boolean {
        return false
    }
}
