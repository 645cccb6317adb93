/*
 * Server reply holding an array of voicemail messages, which starts out empty.
 */
package com.jalnovex.commonappcomponents.main_classes.api.response_entities

import com.jalnovex.commonappcomponents.main_classes.model.VoicemailMessage

class GetVoicemailResponse : BaseMainServerResponse() {
    var data: Array<VoicemailMessage> = arrayOf()
}
