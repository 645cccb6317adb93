package com.jalnovex.commonappcomponents.main_classes.events

import com.jalnovex.commonappcomponents.main_classes.model.CallModel

/**
 * call is non-null; the message is fixed to the DECIDE_VIDEO constant.
 */
class DecideVideoEvent(val call: CallModel): AppEvent(DECIDE_VIDEO)
