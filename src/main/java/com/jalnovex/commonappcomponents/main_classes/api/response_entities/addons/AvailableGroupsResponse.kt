/*
 * Reply whose data maps string keys to arrays of add-on groups, empty by default.
 */
package com.jalnovex.commonappcomponents.main_classes.api.response_entities.addons

import com.jalnovex.commonappcomponents.main_classes.api.response_entities.BaseMainServerResponse

class AvailableGroupsResponse : BaseMainServerResponse() {
    var data: Map<String, Array<AvailableGroup>> = mapOf()
}
