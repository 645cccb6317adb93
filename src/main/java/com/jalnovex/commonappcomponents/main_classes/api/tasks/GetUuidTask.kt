/*
 * Requests a uuid using only the auth parameters and parses the reply as GetUuidResponse. Success
 * adds no local handling and changes no stored state.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.ParamsUtils
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.GetUuidResponse

class GetUuidTask(callbacks: TaskCallback) : BaseUrlEncodedBodyTask(callbacks, ParamsUtils.authParams, GetUuidResponse::class.java) {

    override fun isNeedToShowGeneralError(): Boolean = true

    override fun getUrl(): String = ApiPaths.instance.getUuid

    override fun internalHandleSuccessfulResult(response: NetworkResponse?) {}
}
