/*
 * Reply listing add-ons available for purchase; data is null until set, and only this class can
 * assign it.
 */
package com.jalnovex.commonappcomponents.main_classes.api.response_entities.addons

import com.jalnovex.commonappcomponents.main_classes.api.response_entities.BaseMainServerResponse

class FetchAvailableAddonsResponse : BaseMainServerResponse() {
    var data: Array<AvailableAddon>? = null
        private set
}
