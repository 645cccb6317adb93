/*
 * Support ticket parsed by Gson and passed around through Java serialization. Its status label is
 * localized from string resources.
 */
package com.jalnovex.commonappcomponents.main_classes.model

import com.google.gson.annotations.SerializedName
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes

import java.io.Serializable

class SupportTicket : Serializable {
    @SerializedName("date_closed")
    var dateClosed: String? = null
    var id: String = ""
    var status: String = ""
    @SerializedName("date_added")
    var dateAdded: String = ""
    @SerializedName("date_updated")
    var dateUpdated: String = ""
    @SerializedName("department_id")
    var departamentId: String = ""
    @SerializedName("summary")
    var subject: String = ""
    var details: String = ""
    var priority: String = "medium"
    /**
     * Serializing a ticket also serializes each reply, so TicketReply must be serializable too.
     */
    var replies: Array<TicketReply> = arrayOf()

    /**
     * Known codes map to resources: for example, "on_hold" maps to R.string.on_hold, which is
     * resolved through stringFromRes. An unknown status is returned unchanged.
     */
    val localizedStatus: String
        get() = statusMap[status]?.stringFromRes() ?: status

    companion object {
        private val statusMap = mapOf(
                "open" to R.string.open,
                "closed" to R.string.closed,
                "awaiting_reply" to R.string.awaiting_reply,
                "in_progress" to R.string.in_progress,
                "on_hold" to R.string.on_hold)
        }
    }
