/*
 * Adds new content and a resource array, empty by default, to a message's IDs.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.models.params

class EditMessageParams(sourceID: Long, messageID: Long, var content: String) :
    BasicMessageParams(sourceID, messageID) {
    var resources: Array<String> = arrayOf()
}
