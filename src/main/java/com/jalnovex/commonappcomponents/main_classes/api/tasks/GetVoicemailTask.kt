/*
 * Fetches the voicemail list by posting only the auth parameters to the voicemails URL and parses
 * the result as GetVoicemailResponse. Nothing is stored on success, and failures opt into the
 * general error display.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.ParamsUtils
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.GetVoicemailResponse

class GetVoicemailTask(taskCallback: TaskCallback) : BaseUrlEncodedBodyTask(taskCallback, ParamsUtils.authParams, GetVoicemailResponse::class.java) {

    override fun isNeedToShowGeneralError(): Boolean = true
    override fun getUrl(): String = ApiPaths.instance.getVoicemails

    override fun internalHandleSuccessfulResult(response: NetworkResponse?) {}

}
