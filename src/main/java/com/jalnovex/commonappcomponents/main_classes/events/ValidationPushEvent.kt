package com.jalnovex.commonappcomponents.main_classes.events

/**
 * A "validation" push: the code the server sent to check the number being registered.
 */
class ValidationPushEvent(val code: String) : BaseEvent(code)
