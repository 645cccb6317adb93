/*
 * Runs one HTTP request per task on a background thread and publishes the outcome on the main
 * thread. doInBackground first fills in the method and URL, then attaches a body when params
 * exist, sends the request through the request manager and stores the entity parsed by the
 * subclass on the response. onPostExecute hands the wrapped result to the callback. It then routes
 * a 200 response to the success hook and any other code to the error hook, and finally posts an
 * ApiResultEvent on the default EventBus.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkRequest
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.RequestManager
import com.jalnovex.commonappcomponents.main_classes.events.ApiResultEvent
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import org.greenrobot.eventbus.EventBus

abstract class BaseApiTask(taskCallback: BaseTask.TaskCallback?,
                           protected var mParams: Any?,
                           protected var mParseEntityClass: Class<*>?) : BaseTask(taskCallback) {

    protected var mRequestManager = RequestManager()
    protected var mNetworkRequest = NetworkRequest()

    /**
     * Order matters: executeRequest relies on the method and URL that prepareRequest has already
     * set.
     */
    override fun doInBackground(vararg voids: Void): TaskResult? {
        var result: TaskResult? = null

        prepareRequest()
        result = executeRequest()

        return result
    }

    protected open fun prepareRequest() {
        mNetworkRequest.method = getMethodType()

        val companyDomain = UserStore.instance.companyDomain

        // A "%s" placeholder in the url is filled with the company domain, or the default domain if none is set
        mNetworkRequest.url = if (getUrl()!!.contains("%s"))
            String.format(getUrl()!!, if (companyDomain.isEmpty()) ApiPaths.instance.domain else companyDomain)
        else
            getUrl()!!

    }

    protected fun executeRequest(): TaskResult? {
        var result: TaskResult? = null

        if (mParams != null)
            mNetworkRequest.body = prepareBody()

        val response = mRequestManager.executeRequest(mNetworkRequest)
        // parsedEntity is set before the response is wrapped, so the hooks run from onPostExecute
        // can read it from the response.
        response.parsedEntity = parseResult(response.responseCode, response.body)
        result = TaskResult(response, this)

        return result
    }

    override fun onPostExecute(result: TaskResult?) {
        // The callback runs before the success or error hook, so it sees state such as UserStore
        // before that hook updates it.
        super.onPostExecute(result)

        if (result != null) {
            val response = result.result
            if (response is NetworkResponse) {
                internalHandleResult(response)
            }
        }
    }

    private fun internalHandleResult(response: NetworkResponse) {
        val error: String? = ""

        // Only exactly 200 counts as success; other 2xx codes go to the error hook.
        val isSuccess = response.responseCode == 200

        if (isSuccess)
            internalHandleSuccessfulResult(response)
        else
            internalHandleErrorResult(response)

        EventBus.getDefault().post(ApiResultEvent(isSuccess, error!!, this, response))
    }

    protected abstract fun internalHandleSuccessfulResult(response: NetworkResponse?)

    protected open fun internalHandleErrorResult(response: NetworkResponse?) {
    }

    protected abstract fun getMethodType(): String?

    protected abstract fun getUrl(): String?

    protected abstract fun prepareBody(): String?

    protected abstract fun parseResult(responseCode: Int, bodyToParse: String?): Any?

    abstract fun isNeedToShowGeneralError(): Boolean
}
