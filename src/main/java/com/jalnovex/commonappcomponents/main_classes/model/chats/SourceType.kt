/*
 * Source kinds whose constant names Source.sourceType matches exactly.
 */
package com.jalnovex.commonappcomponents.main_classes.model.chats

enum class SourceType {
    dialog, group, anonymous, channel, task, sipIm
}
