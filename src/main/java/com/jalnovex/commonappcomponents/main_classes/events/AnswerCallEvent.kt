/*
 * Asks the service to answer the call with this UUID, optionally with video.
 */
package com.jalnovex.commonappcomponents.main_classes.events

class AnswerCallEvent(callUuid: String, val hasVideo: Boolean = false) : ToServiceEvent("org.zvonilka.org.zvonilka.ToServiceEvent.SERVICE_ANSWER_CALL", callUuid)
