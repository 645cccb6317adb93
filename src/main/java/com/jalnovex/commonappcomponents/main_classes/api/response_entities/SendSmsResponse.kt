/*
 * Reply to sending an SMS; data defaults to an empty SendSmsData whose id is 0.
 */
package com.jalnovex.commonappcomponents.main_classes.api.response_entities

class SendSmsResponse : BaseMainServerResponse() {
    var data: SendSmsData = SendSmsData()
}
