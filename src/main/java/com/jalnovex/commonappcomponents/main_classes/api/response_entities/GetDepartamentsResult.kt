package com.jalnovex.commonappcomponents.main_classes.api.response_entities

/**
 * Support departments, keyed by department id, each with its name.
 */
class GetDepartamentsResult : BaseMainServerResponse() {
    var data: Map<String, String> = mapOf()
}
