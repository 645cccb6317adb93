/*
 * Holds the numeric id of a sent SMS, read from the sms_id key.
 */
package com.jalnovex.commonappcomponents.main_classes.api.response_entities

import com.google.gson.annotations.SerializedName

class SendSmsData {
    @SerializedName("sms_id")
    var smsId: Long = 0
}
