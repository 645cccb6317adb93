/*
 * Holds one call-forwarding rule that Gson fills from JSON. Every field is a string that keeps its
 * empty default when its key is missing. There are four forwarding cases: unconditional, offline,
 * busy and no answer. Each case has a flag, a destination and an application.
 */
package com.jalnovex.commonappcomponents.main_classes.model

import com.google.gson.annotations.SerializedName

class CallForwardingRule {
    @SerializedName("forwarding_id")
    var forwardingId = ""

    @SerializedName("extension_id")
    var extensionId = ""

    @SerializedName("did")
    var did = ""

    @SerializedName("caller_id")
    var callerId = ""

    /**
     * This has no annotation, so Gson reads it from a key named exactly "unconditional". The
     * offline, busy and noanswer flags work the same way.
     */
    var unconditional = ""

    @SerializedName("unconditional_destination")
    var unconditionalDestination = ""

    @SerializedName("unconditional_application")
    var unconditionalApplication = ""

    var offline = ""

    @SerializedName("offline_destination")
    var offlineDestination = ""

    @SerializedName("offline_application")
    var offlineApplication = ""

    var busy = ""

    @SerializedName("busy_destination")
    var busyDestination = ""

    @SerializedName("busy_application")
    var busyApplication = ""

    var noanswer = ""

    /**
     * The property name is camel-cased, but the JSON key keeps the lowercase "noanswer" spelling.
     */
    @SerializedName("noanswer_destination")
    var noAnswerDestination = ""

    @SerializedName("noanswer_application")
    var noAnswerApplication = ""

    @SerializedName("status")
    var status = ""
}
