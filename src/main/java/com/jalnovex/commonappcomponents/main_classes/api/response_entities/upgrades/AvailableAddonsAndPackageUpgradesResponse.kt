/*
 * Server reply whose data maps string keys to arrays of Plan objects, starting as an empty map.
 */
package com.jalnovex.commonappcomponents.main_classes.api.response_entities.upgrades

import com.jalnovex.commonappcomponents.main_classes.api.response_entities.BaseMainServerResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.plans.Plan

class AvailableAddonsAndPackageUpgradesResponse : BaseMainServerResponse() {
    var data: Map<String, Array<Plan>> = emptyMap()
}
