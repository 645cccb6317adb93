/*
 * Holds a server reply whose data is a list of call forwarding rules, empty by default.
 */
package com.jalnovex.commonappcomponents.main_classes.api.response_entities

import com.jalnovex.commonappcomponents.main_classes.model.CallForwardingRule

class GetCallForwardingSettingsResponse : BaseMainServerResponse() {
    var data: List<CallForwardingRule> = ArrayList()
}
