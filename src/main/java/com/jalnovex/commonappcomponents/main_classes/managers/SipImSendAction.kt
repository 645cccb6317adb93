/*
 * Sends an instant message as a SendImEvent with every "+" removed from the number. It then
 * schedules TimerCallbackUpdate on SipImMessagesManager's shared timer after 3000 ms.
 */
package com.jalnovex.commonappcomponents.main_classes.managers

import com.jalnovex.commonappcomponents.main_classes.events.SendImEvent
import org.greenrobot.eventbus.EventBus
import java.util.Timer

private class SipImSendAction(private val number: String, private val content: String) : () -> Unit {

    override fun invoke() {
        EventBus.getDefault().post(SendImEvent(number.replace("+",""), content))
        SipImMessagesManager.timer = Timer()
        SipImMessagesManager.timer?.schedule(SipImMessagesManager.TimerCallbackUpdate(), 3000)

    }
}
