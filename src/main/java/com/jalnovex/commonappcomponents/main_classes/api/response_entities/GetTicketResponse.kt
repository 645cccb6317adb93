package com.jalnovex.commonappcomponents.main_classes.api.response_entities

import com.jalnovex.commonappcomponents.main_classes.model.SupportTicket

/**
 * One ticket with its replies.
 */
class GetTicketResponse : BaseMainServerResponse() {
    var data = SupportTicket()
}
