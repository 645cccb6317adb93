package com.jalnovex.commonappcomponents.main_classes.events

import com.jalnovex.commonappcomponents.main_classes.model.CallModel

/**
 * call is non-null; the message is fixed to the LOGGED_IN_BY_LINK constant.
 */
class DecideVideoEvent(val call: CallModel): AppEvent(LOGGED_IN_BY_LINK)
