/*
 * Posts a reply to a support ticket to the addTicketReply path. The body is the auth parameters
 * with ticket_id and details added, and no response entity class is given. Success needs no local
 * handling, and failures show the general error.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.ParamsUtils
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse

class AddTicketReplyTask (
        taskCallback: BaseTask.TaskCallback,
        ticketId: String,
        details: String
    ) : BaseUrlEncodedBodyTask(taskCallback, createParams(ticketId, details), null) {

        override fun getUrl(): String = ApiPaths.instance.addTicketReply

        override fun internalHandleSuccessfulResult(response: NetworkResponse?) {
            //nothing to do
        }

        override fun isNeedToShowGeneralError(): Boolean = true

        companion object {
            private fun createParams(ticketId: String, details: String): HashMap<String, String> {
                val result = ParamsUtils.authParams
                // These two keys overwrite any auth parameter with the same name.
                result["ticket_id"] = ticketId
                result["details"] = details
                return result
            }
        }
    }
