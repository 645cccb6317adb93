package com.jalnovex.commonappcomponents.main_classes.model

class VoicemailMessage {
    /**
     * Example: created_epoch "1600000000" gives 1600000000000 ms. An empty or non-numeric value
     * gives the current time rounded down to a whole second. The setter's value is never used by
     * this getter.
     */
    var createdDate: Long = 0
        get() {
            //Epoch is in seconds, convert it to milliseconds; fall back to the current time if it can't be parsed
            return ((created_epoch.toLongOrNull() ?: System.currentTimeMillis()/1000L) * 1000)
        }
        set(value) {
            field = value
        }

    var created_epoch = ""
    var read_epoch = ""
    var uuid = ""
    var cid_name = ""
    var cid_number = ""
    var message_len = ""
    var voicemail_id = ""
    var flags = ""
    var read_flags = ""
}
