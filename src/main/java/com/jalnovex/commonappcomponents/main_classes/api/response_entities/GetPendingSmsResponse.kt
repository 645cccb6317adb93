/*
 * Wraps an array of pending SMS messages from the server; data starts as an empty array.
 */
package com.jalnovex.commonappcomponents.main_classes.api.response_entities

import com.jalnovex.commonappcomponents.main_classes.model.SmsFromServer

class GetPendingSmsResponse : BaseMainServerResponse() {
    val data: Array<SmsFromServer> = emptyArray()
}
