/*
 * Parses main-server JSON responses with a Gson from GsonFactory and marks request bodies as
 * form-urlencoded. A 200 body becomes a BaseMainServerResponse when no entity class was given, or
 * an instance of that class otherwise. Any parse exception, and every non-200 code, falls back to
 * a MainServerErrorResponse, so parsedEntity can hold either type or null.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.google.gson.Gson
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.BaseMainServerResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.MainServerErrorResponse
import com.jalnovex.commonappcomponents.main_classes.utils.GsonFactory
import com.jalnovex.commonappcomponents.main_classes.utils.Logger

abstract class BaseMainApiTask(taskCallback: BaseTask.TaskCallback?,
                               params: Any?,
                               parseEntityClass: Class<*>?) : BaseApiTask(taskCallback, params, parseEntityClass) {

    override fun prepareRequest() {
        super.prepareRequest()

        // The header is added only when there are params, which matches executeRequest, since that
        // is the only case in which it builds a body.
        if (mParams != null)
            mNetworkRequest.addHeader("Content-Type", "application/x-www-form-urlencoded")
    }

    override fun parseResult(responseCode: Int, bodyToParse: String?): Any? {
        var result: Any? = null

        val gson: Gson = GsonFactory.createMainApiGson()

        if (responseCode == 200) {
            if (mParseEntityClass == null) {
                try {
                    result = gson.fromJson<BaseMainServerResponse>(bodyToParse, BaseMainServerResponse::class.java)
                } catch (ex: Exception) {
                    Logger.printException(TAG, ex)
                    // For example, a 200 with malformed JSON logs the exception here and then
                    // retries the same body as an error response.
                    result = parseError(gson, bodyToParse)
                }
            } else {
                try {
                    result = parseObject(gson, bodyToParse)
                } catch (ex: Exception) {
                    Logger.printException(TAG, ex)
                    result = parseError(gson, bodyToParse)
                }

            }
        } else {
            result = parseError(gson, bodyToParse)
        }
        return result
    }

    open fun parseObject(gson: Gson?, body: String?): Any? {
        var parsedObject: Any? = null

        // Returns null instead of parsing when the body is null.
        if (body != null && gson != null)
            parsedObject = gson.fromJson(body, mParseEntityClass)

        return parsedObject
    }

    private fun parseError(gson: Gson, bodyToParse: String?): Any? {
        var mainServerErrorResponse: MainServerErrorResponse? = null

        try {
            mainServerErrorResponse = gson.fromJson<MainServerErrorResponse>(bodyToParse, MainServerErrorResponse::class.java)
        } catch (ex: Exception) {
            Logger.printException(TAG, ex)
        }

        return mainServerErrorResponse
    }

    companion object {
        private val TAG = "BaseMainApiTask"
    }
}
