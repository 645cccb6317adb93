/*
 * Builds the request URL by formatting a template supplied by the caller with a domain supplied by
 * the caller, and leaves the url-encoded body and the POST method to the parent.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

abstract class BaseGenericHostTask(taskCallback: BaseTask.TaskCallback?,
                                   params: Any?,
                                   parseEntityClass: Class<*>?,
                                   private val mCompanyDomain: String,
                                   private val mUrl: String): BaseUrlEncodedBodyTask(taskCallback, params, parseEntityClass) {

    override fun getUrl(): String {
        var url: String? = null

        url = String.format(mUrl, mCompanyDomain)

        return url
    }
}
