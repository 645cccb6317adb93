/*
 * Pairs a list of message IDs with a source ID passed to SourceIdParams.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.models.params

class FindMessagesParams(sourceId: Long, var messageIDS: List<Long>) :
    SourceIdParams(sourceId)
