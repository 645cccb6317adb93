/*
 * String constants naming chat event categories, such as message, invite and connection.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.constants

object Event {
    const val ACCOUNT = "account"
    const val CONNECTION = "connection"
    const val INVITE = "invite"
    const val MESSAGE = "message"
    const val SOURCE = "source"
    const val USER = "user"
}
