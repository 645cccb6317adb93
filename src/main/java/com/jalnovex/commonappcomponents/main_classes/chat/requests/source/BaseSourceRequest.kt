/*
 * Fixes the event name to "source" for the requests built on it, which add their own action and
 * params.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.requests.source

import com.jalnovex.commonappcomponents.main_classes.chat.requests.BaseChatRequest

abstract class BaseSourceRequest: BaseChatRequest() {

    override fun getEvent(): String {
        return "source"
    }
}
