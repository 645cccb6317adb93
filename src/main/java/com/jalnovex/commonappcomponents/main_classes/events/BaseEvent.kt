/*
 * Root event holding a mutable message; toString gives the simple class name, a space, then the
 * message.
 */
package com.jalnovex.commonappcomponents.main_classes.events

open class BaseEvent(var message: String) {
    override fun toString(): String {
        return javaClass.simpleName + " " + message
    }
}
