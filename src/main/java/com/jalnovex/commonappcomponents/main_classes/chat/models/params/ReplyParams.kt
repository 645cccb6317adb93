/*
 * Carries the ID that a sent message replies to, defaulting to -1.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.models.params

class ReplyParams(
    var toID: Long = -1
)
