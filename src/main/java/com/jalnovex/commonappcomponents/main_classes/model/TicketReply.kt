/*
 * Holds one ticket reply read by Gson; @SerializedName binds snake_case JSON keys to camelCase
 * fields, and its attachments are TicketReplyAttachment entries.
 */
package com.jalnovex.commonappcomponents.main_classes.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class TicketReply : Serializable {
    var id: String = ""
    @SerializedName("contact_id")
    var contactId: String? = null
    @SerializedName("ticket_id")
    var ticketId: String = ""
    @SerializedName("staff_id")
    var staffId: String = ""
    var type: String = ""
    var details: String = ""
    @SerializedName("date_added")
    var dateAdded: String = ""
    @SerializedName("first_name")
    var firstName: String = ""
    @SerializedName("last_name")
    var lastName: String = ""
    var email: String = ""
    @SerializedName("reply_by")
    var replyBy: String = ""
    var attachments: List<TicketReplyAttachment> = ArrayList()
}
