/*
 * Deletes one voicemail by adding its id under voicemail_id to the auth params from ParamsUtils
 * and posting them to the delete path. The reply is parsed as GetVoicemailResponse, nothing is
 * stored on success, and general errors are shown.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.ParamsUtils
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.GetVoicemailResponse

class DeleteVoicemailTask(taskCallback: TaskCallback, vmId: String) : BaseUrlEncodedBodyTask(taskCallback, ParamsUtils.authParams.apply {
    this["voicemail_id"] = vmId
}, GetVoicemailResponse::class.java) {

    override fun getUrl(): String {
        return ApiPaths.instance.deleteVoicemail
    }

    override fun internalHandleSuccessfulResult(networkResponse: NetworkResponse?) {
    }

    override fun isNeedToShowGeneralError(): Boolean {
        return true
    }
}
