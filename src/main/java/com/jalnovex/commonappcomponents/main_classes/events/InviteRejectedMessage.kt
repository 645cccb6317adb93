/*
 * Reports a rejected invite with its reason; the message is always CALL_REJECTED_ERROR.
 */
package com.jalnovex.commonappcomponents.main_classes.events

class InviteRejectedMessage(val rejectReason: String) : FromServiceEvent(CALL_REJECTED_ERROR)
