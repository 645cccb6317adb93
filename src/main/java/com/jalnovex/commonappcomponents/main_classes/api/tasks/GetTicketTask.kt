/*
 * Fetches one support ticket by id by posting the auth parameters plus ticket_id to the ticket
 * URL, then parses the reply as GetTicketResponse. Success adds no local handling and changes no
 * stored state.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.ParamsUtils
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.GetTicketResponse
import java.util.HashMap

class GetTicketTask(taskCallback: TaskCallback, ticketId: String) : BaseUrlEncodedBodyTask(taskCallback, initParams(ticketId), GetTicketResponse::class.java) {

    override fun isNeedToShowGeneralError(): Boolean = true

    override fun getUrl(): String = ApiPaths.instance.getTicket

    override fun internalHandleSuccessfulResult(response: NetworkResponse?) {}

    companion object {
        private fun initParams(ticketId: String): HashMap<String, String> {
            // Starts from the auth parameter map and adds ticket_id to it.
            val params = ParamsUtils.authParams
            params["ticket_id"] = ticketId
            return params
        }
    }
}
