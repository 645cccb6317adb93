/*
 * Holds one uuid string, empty until assigned, and serves as the data of GetUuidResponse.
 */
package com.jalnovex.commonappcomponents.main_classes.api.response_entities

class UuidData {
    var uuid: String = ""
}
