/*
 * Reports a missed call with its number and SIP display name.
 */
package com.jalnovex.commonappcomponents.main_classes.events

class MissedCallEvent(val number: String, val sipDisplayName: String) : BaseEvent("")
