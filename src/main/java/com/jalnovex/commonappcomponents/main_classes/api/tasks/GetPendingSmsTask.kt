/*
 * Posts the auth params plus one sms_id to the pending-SMS path and hands the parsed message array
 * to SipImMessagesManager. Failures stay off the general error display, and the callback may be
 * null.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.ParamsUtils
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.GetPendingSmsResponse
import com.jalnovex.commonappcomponents.main_classes.managers.SipImMessagesManager

class GetPendingSmsTask(callback: BaseTask.TaskCallback?, smsId: Long) : BaseUrlEncodedBodyTask(
    callback, createParams(smsId), GetPendingSmsResponse::class.java) {
    override fun getUrl(): String {
        return ApiPaths.instance.getPendingSms
    }

    override fun internalHandleSuccessfulResult(response: NetworkResponse?) {
        // A null response or a different parsed type returns early, so the manager is only ever
        // called with a GetPendingSmsResponse.
        val responseParsed = response?.parsedEntity as? GetPendingSmsResponse ?: return
        SipImMessagesManager.receivedSmsArrayFromServer(responseParsed.data)
    }

    override fun isNeedToShowGeneralError(): Boolean = false

    companion object {
        private fun createParams(smsId: Long): HashMap<String, String> {
            // sms_id is written, as decimal text, into the HashMap that authParams returns.
            val headers = ParamsUtils.authParams
            headers["sms_id"] = smsId.toString()
            return headers
        }
    }
}
