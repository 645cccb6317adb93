/*
 * Pairs an event name, empty by default, with a mutable list of ActionData entries.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.models

class ChatEvent {
    var event: String = ""
    @JvmField
    var data: MutableList<ActionData> = mutableListOf()

    constructor()
    constructor(event: String) {
        this.event = event
    }
}
