/*
 * Base for user chat requests; each subclass reports the event "user".
 */
package com.jalnovex.commonappcomponents.main_classes.chat.requests.user

import com.jalnovex.commonappcomponents.main_classes.chat.requests.BaseChatRequest

abstract class BaseUserRequest : BaseChatRequest() {
    override fun getEvent(): String = "user"
}
