/*
 * Fixes the event name to "invite" for every subclass.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.requests.invite

import com.jalnovex.commonappcomponents.main_classes.chat.requests.BaseChatRequest

abstract class BaseInviteRequest : BaseChatRequest() {

    override fun getEvent() = "invite"
}
