/*
 * Makes every subclass a POST whose body is the params map, url-encoded. Params of any other type
 * give a null body.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.utils.MapToUrlEncoder

abstract class BaseUrlEncodedBodyTask(taskCallback: BaseTask.TaskCallback?,
                                      params: Any?,
                                      parseEntityClass: Class<*>?) : BaseMainApiTask(taskCallback, params, parseEntityClass) {

    private val urlEncoder = MapToUrlEncoder()

    override fun prepareBody(): String? {
        var body: String? = null

        // An explicit cast is needed because mParams is a var, so the is check does not smart-cast
        // it.
        if (mParams is Map<*, *>)
            body = urlEncoder.endcode(mParams as Map<*, *>)

        return body
    }

    override fun getMethodType(): String? {
        return "POST"
    }

}
