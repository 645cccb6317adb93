package com.jalnovex.commonappcomponents.main_classes.events

/**
 * The size of the far end's video, as the SIP library reports it for its window.
 */
class VideoFormatChangedEvent(val width: Int, val height: Int) :
    FromServiceEvent("org.zvonilka.org.zvonilka.FromServiceEvent.VIDEO_FORMAT_CHANGED")
