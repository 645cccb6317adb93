/*
 * Asks the service to mute or unmute the given call.
 */
package com.jalnovex.commonappcomponents.main_classes.events

class MuteEvent(callId: String?, val isMute: Boolean) : ToServiceEvent("org.zvonilka.org.zvonilka.ToServiceEvent.SERVICE_MUTE", callId)
