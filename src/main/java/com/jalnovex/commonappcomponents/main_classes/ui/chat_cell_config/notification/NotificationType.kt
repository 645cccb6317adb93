/*
 * Maps a notification type string to its enum constant. Any string that matches no constant's
 * typeName gives NONE.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.notification

enum class NotificationType(val typeName: String) {
    NONE(""),
    INVITE_SEND("invite.send"),
    INVITE_ACCEPT("invite.accept"),
    INVITE_DENIED("invite.denied"),

    MEMBER_LEAVE("member.leave"),
    MEMBER_EXCLUDE("member.exclude"),

    TASK_OPEN("task.open"),
    TASK_CLOSED("task.closed"),
    TASK_COMPLETED("task.completed"),
    TASK_EXPIRED("task.expired"),
    TASK_REJECTED("task.rejected"),
    SOURCE_SETTINGS_CHANGED("source.settings.change");

    companion object {
        /**
         * Scans values() linearly for an exact, case-sensitive match, so an unknown string such as
         * "task.unknown" falls through to NONE.
         */
        fun from(typeName: String): NotificationType = values().find { it.typeName == typeName }
            ?: NONE
    }
}
