package com.jalnovex.commonappcomponents.main_classes.api.response_entities

import com.jalnovex.commonappcomponents.main_classes.model.SupportTicket

class GetTicketsResponse : BaseMainServerResponse() {
    var data: Array<SupportTicket> = arrayOf()
}
