package com.jalnovex.commonappcomponents.main_classes.chat.models.params

/**
 * page and limit are passed through unchecked; nothing here bounds them.
 */
class MessagePageParams(sourceId: Long, var page: Int, var limit: Int) :
    SourceIdParams(sourceId)
