/*
 * Reports the outcome of an API task to subscribers. It bundles the success flag and message with
 * the originating task and its network response.
 */
package com.jalnovex.commonappcomponents.main_classes.events

import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.tasks.BaseApiTask

class ApiResultEvent(var isSuccess: Boolean, var message: String, var baseApiTask : BaseApiTask,var networkResponse: NetworkResponse)
