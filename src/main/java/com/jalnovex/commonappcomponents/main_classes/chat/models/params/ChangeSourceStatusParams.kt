/*
 * Pairs a status string with a source ID passed to SourceIdParams.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.models.params

class ChangeSourceStatusParams(sourceId: Long, val status: String): SourceIdParams(sourceId)
