/*
 * Payload for an outgoing message: a source ID, type and content, plus optional resource IDs and a
 * reply target.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.models.params

class SendMessageParams(
    sourceID: Long,
    var type: String,
    var content: String,
    var resources: Array<Long>? = null,
    var resourceID: Long? = null,
    var reply: ReplyParams? = null
) : SourceIdParams(sourceID)
