/*
 * Asks the service to send the DTMF code on the given call.
 */
package com.jalnovex.commonappcomponents.main_classes.events

class DtmfEvent(callId: String?, val code: String) : ToServiceEvent("org.zvonilka.org.zvonilka.ToServiceEvent.SERVICE_DTMF", callId)
