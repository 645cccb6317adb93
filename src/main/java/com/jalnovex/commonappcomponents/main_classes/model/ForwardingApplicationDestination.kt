/*
 * Serializable pair of an application key and a destination, shown using the shared labels.
 */
package com.jalnovex.commonappcomponents.main_classes.model

import java.io.Serializable

class ForwardingApplicationDestination(val application:String = "", val destination:String = ""): Serializable {
    val isEmpty: Boolean
        get() = application.isEmpty() && destination.isEmpty()

    /**
     * The branch order matters: "queue" with "7" gives "Queue 7", "queue" alone gives "Queue", and
     * "number" with "5551" gives "5551".
     */
    val displayName: String
        get() = when {
            application.isEmpty() -> destination
            destination.isEmpty() -> ForwardingApplication.names[application] ?: application
            application == "number" -> destination
            else -> "${ForwardingApplication.names[application] ?: application} ${destination}"
            }
}
