/*
 * Server reply carrying an optional UuidData, which stays null until one is set.
 */
package com.jalnovex.commonappcomponents.main_classes.api.response_entities

class GetUuidResponse : BaseMainServerResponse() {
    var data: UuidData? = null
}
