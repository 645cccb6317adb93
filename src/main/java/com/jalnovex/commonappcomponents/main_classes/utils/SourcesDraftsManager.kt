/*
 * Keeps draft text per source id in memory only; a source with no draft yields an empty string.
 */
package com.jalnovex.commonappcomponents.main_classes.utils

object SourcesDraftsManager {
    private var map = mutableMapOf<Long,String>()

    fun setDraftForSource(sourceId: Long, draft: String) {
        map[sourceId] = draft
    }

    fun getDraftForSource(sourceId: Long): String {
        return map[sourceId] ?: ""
    }

    fun clear() {
        map.clear()
    }
}
