/*
 * Asks the service to switch the call's sound output to the given SoundOuputState, for example
 * speaker or earpiece.
 */
package com.jalnovex.commonappcomponents.main_classes.events

import com.jalnovex.commonappcomponents.main_classes.ui.activities.InCallActivity

class SpeakerEvent(val soundOuputState: InCallActivity.SoundOuputState, callUuid: String?) : ToServiceEvent("org.zvonilka.org.zvonilka.ToServiceEvent.SERVICE_SPEAKER", callUuid)
