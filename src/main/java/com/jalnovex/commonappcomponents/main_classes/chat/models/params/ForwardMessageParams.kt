/*
 * Holds a message ID together with its target and origin source IDs, all read-only.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.models.params

class ForwardMessageParams(val messageID: Long, val toSourceID: Long, val fromSourceID: Long)
