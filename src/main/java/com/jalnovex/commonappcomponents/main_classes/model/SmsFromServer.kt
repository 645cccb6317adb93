/*
 * SMS record parsed by Gson, whose direction text is turned into the Direction enum.
 */
package com.jalnovex.commonappcomponents.main_classes.model

import com.google.gson.annotations.SerializedName

class SmsFromServer {
    @SerializedName("sms_id")
    val smsId: Long = -1
    val number: String = ""
    val body: String = ""
    val direction: String = ""

    /**
     * Only the exact, case-sensitive "in" gives IN; any other text gives OUT.
     */
    val dir: Direction
        get() = if (direction == "in") Direction.IN
        else Direction.OUT

    enum class Direction {
        IN, OUT
    }
}
