/*
 * Layout id slots for incoming-call notifications, each starting at -1.
 */
package com.jalnovex.commonappcomponents.main_classes.constants

object Layouts {
    var incoming_call_notification1 = -1
    var incoming_call_notification2 = -1
    var incoming_call_notification3 = -1
}
