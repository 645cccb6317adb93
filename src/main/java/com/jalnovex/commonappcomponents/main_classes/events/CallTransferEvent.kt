/*
 * Asks the service to transfer the given call to the destination number.
 */
package com.jalnovex.commonappcomponents.main_classes.events

class CallTransferEvent(callId: String?, val destination: String) : ToServiceEvent("org.zvonilka.org.zvonilka.ToServiceEvent.CALL_TRANSFER", callId)
