/*
 * Kinds of message, matched by exact name against Message.type strings.
 */
package com.jalnovex.commonappcomponents.main_classes.model.chats

enum class MessageType {
    simple, notification,
    audio, video, sipIm;
}
