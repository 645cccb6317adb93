/*
 * Asks the service to group one call with another call UUID, or ungroup it.
 */
package com.jalnovex.commonappcomponents.main_classes.events

class ConnectCallsEvent(callToGroupOrUngroup: String, val callUuidToGroupWith: String?) : ToServiceEvent("org.zvonilka.org.zvonilka.ToServiceEvent.CONF_CONNECT_CALLS", callToGroupOrUngroup)
