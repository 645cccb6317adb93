/*
 * Requests an outgoing call to number, with display text and contact id.
 */
package com.jalnovex.commonappcomponents.main_classes.events

class MakeCallEvent(var number: String, var displayNumber: String, var contactId: Long) : ToServiceEvent("org.zvonilka.org.zvonilka.ToServiceEvent.SERVICE_MAKE_CALL")
