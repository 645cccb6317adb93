/*
 * Maps task status names from JSON to constants and attaches display string resources, with NONE
 * as the fallback for empty or unknown names.
 */
package com.jalnovex.commonappcomponents.main_classes.model.chats

import com.jalnovex.commonappcomponents.R

enum class TaskStatus(public val statusName: String) {
    NONE(""),
    OPEN("open"),
    COMPLETED("completed"),
    CLOSED("closed"),
    EXPIRED("expired"),
    REJECTED("rejected");

    companion object {
        val stringResources = mapOf(
            OPEN to R.string.open,
            COMPLETED to R.string.completed,
            CLOSED to R.string.closed,
            EXPIRED to R.string.expired,
            REJECTED to R.string.rejected,
        )

        /**
         * Performs an exact, case-sensitive match, so "Open" yields NONE, which has no entry in
         * stringResources.
         */
        fun from(statusName: String) = values().firstOrNull { it.statusName == statusName } ?: NONE
    }
}
