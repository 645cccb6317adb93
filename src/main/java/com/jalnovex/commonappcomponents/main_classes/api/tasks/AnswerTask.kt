/*
 * Asks the server to answer a call at an endpoint. It posts the extension id, the SHA1-hashed
 * password and the endpoint id to the answer path, and no response entity is parsed. Debug logs
 * mark when the task is created and when its background work starts. Errors are not shown to the
 * user.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.utils.Logger
import com.jalnovex.commonappcomponents.main_classes.utils.SHA1

class AnswerTask(taskCallback: BaseTask.TaskCallback?, extensionId: Long, password: String, endpointId: String) : BaseUrlEncodedBodyTask(taskCallback,
        mapOf(
            "extension_id" to "$extensionId",
            "password" to SHA1.sha1(password),
            "endpoint_id" to endpointId
        ), null) {

    /**
     * Only logs, then returns the base result unchanged.
     */
    override fun doInBackground(vararg voids: Void): TaskResult? {
        Logger.d(TAG, "ANSWERING_STATE : do in background called")
        return super.doInBackground(*voids)
    }

    override fun getUrl(): String = ApiPaths.instance.answer
    override fun internalHandleSuccessfulResult(response: NetworkResponse?)  = Unit

    override fun isNeedToShowGeneralError(): Boolean = false

    /**
     * Runs at construction, before any background work, so the two log lines separate creation
     * from execution.
     */
    init{
        Logger.d(TAG, "ANSWERING_STATE : answer task created")
    }

    companion object{
        private val TAG = "AnswerTask"
    }
}
