/*
 * Describes a forwarding application and holds the type-to-label map that
 * ForwardingApplicationDestination also uses.
 */
package com.jalnovex.commonappcomponents.main_classes.model

class ForwardingApplication(val type:String, val name:String, val number:String) {
    companion object {
        val names = mapOf(
                "conference" to "Conference",
                "callback" to "Callback",
                "ivr" to "IVR",
                "disa" to "Disa",
                "voicemail" to "Voicemail",
                "queue" to "Queue",
                "fmc" to "FMC"
            )
    }

    /**
     * An empty name falls back to the label, or the raw type if it has no label, followed by the
     * number: type "ivr" with number "200" gives "IVR 200".
     */
    val displayName: String
        get() = if (name.isEmpty()) { "${names[type] ?: type} $number"
        } else name
}
