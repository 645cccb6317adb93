/*
 * Base for message requests; it fixes the event name to "message".
 */
package com.jalnovex.commonappcomponents.main_classes.chat.requests.message

import com.jalnovex.commonappcomponents.main_classes.chat.requests.BaseChatRequest

abstract class BaseMessageRequest : BaseChatRequest() {

    override fun getEvent() = "message"
}
