/*
 * Asks the service to send an instant message with this content to the recipient.
 */
package com.jalnovex.commonappcomponents.main_classes.events

class SendImEvent(var to: String, var content: String) : ToServiceEvent("org.zvonilka.org.zvonilka.ToServiceEvent.SEND_IM")
