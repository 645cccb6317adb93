/*
 * Base for app-wide events whose message is one of the action strings below. Subscribers compare
 * the event's message against these constants to decide how to react.
 */
package com.jalnovex.commonappcomponents.main_classes.events

/**
 * Passing a null message throws NullPointerException here because of the non-null assertion,
 * before BaseEvent is built.
 */
open class AppEvent(message: String?) : BaseEvent(message!!) {
    companion object {
        const val ALL_CALLS_FINISHED = "org.zvonilka.org.zvonilka.AppEvent.ALL_CALLS_FINISHED"
        const val AVATAR_UPDATED = "org.zvonilka.org.zvonilka.AppEvent.AVATAR_UPDATED"
        const val BALANCE_UPDATED = "org.zvonilka.org.zvonilka.AppEvent.BALANCE_UPDATED"
        const val DECIDE_VIDEO = "org.zvonilka.org.zvonilka.AppEvent.DECIDE_VIDEO"
        const val DISPLAY_NAME_UPDATED = "org.zvonilka.org.zvonilka.AppEvent.DISPLAY_NAME_UPDATED"
        const val IN_CALL_CREATED = "org.zvonilka.org.zvonilka.AppEvent.IN_CALL_SHOWN"
        const val LOGGED_IN_BY_LINK = "org.zvonilka.org.zvonilka.AppEvent.LOGGED_IN_BY_LINK"
        const val LOGOUT = "org.zvonilka.org.zvonilka.AppEvent.LOGOUT"
        const val VALIDATION_PUSH = "org.zvonilka.org.zvonilka.AppEvent.VALIDATION_PUSH"
    }
}
