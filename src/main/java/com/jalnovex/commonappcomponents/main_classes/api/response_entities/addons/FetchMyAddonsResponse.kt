/*
 * Reply holding an array of MyAddon entries, empty by default.
 */
package com.jalnovex.commonappcomponents.main_classes.api.response_entities.addons

import com.jalnovex.commonappcomponents.main_classes.api.response_entities.BaseMainServerResponse

class FetchMyAddonsResponse : BaseMainServerResponse() {
    var data: Array<MyAddon> = emptyArray()
}
