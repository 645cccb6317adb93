/*
 * Server reply whose data carries a list of strings, starting as an empty mutable list.
 */
package com.jalnovex.commonappcomponents.main_classes.api.response_entities.upgrades

import com.jalnovex.commonappcomponents.main_classes.api.response_entities.BaseMainServerResponse

class GetDIdsResponseEntity : BaseMainServerResponse() {

    var data: MutableList<String> = ArrayList<String>()
}
