/*
 * Holds one reply attachment read by Gson, with replyId bound to the reply_id key.
 */
package com.jalnovex.commonappcomponents.main_classes.model

import com.google.gson.annotations.SerializedName

class TicketReplyAttachment {
    var id: String = ""
    @SerializedName("reply_id")
    var replyId: String = ""
    var name: String = ""
}
