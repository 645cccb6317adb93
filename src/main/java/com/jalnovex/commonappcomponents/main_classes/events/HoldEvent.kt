/*
 * Asks the service to put the given call on hold or resume it.
 */
package com.jalnovex.commonappcomponents.main_classes.events

class HoldEvent(callUuid: String?, val isHold: Boolean) : ToServiceEvent("org.zvonilka.org.zvonilka.ToServiceEvent.SERVICE_HOLD", callUuid)
