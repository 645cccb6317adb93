/*
 * Template for chat requests. Subclasses supply an event name and, for each index, an action,
 * params and request id, and createEvent assembles these into a ChatEvent. send builds the event,
 * hands it to ChatManager, and routes the reply first to handleResultInternally and then to the
 * caller's callback.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.requests

import com.jalnovex.commonappcomponents.main_classes.chat.ChatManager
import com.jalnovex.commonappcomponents.main_classes.chat.models.ActionData
import com.jalnovex.commonappcomponents.main_classes.chat.models.ChatEvent
import java.util.UUID

abstract class BaseChatRequest {
    var chatEvent: ChatEvent? = null

    /**
     * One random id per request object, shared by every action unless getRequestIdForIndex is
     * overridden.
     */
    private val requestId = UUID.randomUUID().toString()

    fun createEvent() {
        // Throws if getEvent returns null; each call replaces any earlier chatEvent.
        chatEvent = ChatEvent(getEvent()!!)
        val actionsCount = getActionsCount()
        if (actionsCount > 0) {
            for (i in 0 until actionsCount) {
                val actionData = ActionData(
                    getActionForIndex(i)!!,
                    getParamsForIndex(i),
                    getRequestIdForIndex(i)!!
                )
                chatEvent!!.data.add(actionData)
            }
        }
    }

    protected open fun getActionsCount() = 1

    protected abstract fun getEvent(): String?

    protected abstract fun getActionForIndex(index: Int): String?

    protected abstract fun getParamsForIndex(index: Int): Any?

    protected open fun getRequestIdForIndex(index: Int): String? = requestId

    /**
     * Handle the request internally, before passing result to the callback.
     */
    protected open fun handleResultInternally(result: Any?) {}

    fun send(callback: ((Any?) -> Unit)? = null) {
        createEvent()
        ChatManager.sendEvent(chatEvent!!, enqueue()) {
            handleResultInternally(it)
            callback?.invoke(it)
        }
    }

    protected open fun enqueue() = true
}
