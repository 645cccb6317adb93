package com.jalnovex.commonappcomponents.main_classes.api.response_entities

/**
 * Every main-server reply carries a status; each response entity adds its own data.
 */
open class BaseMainServerResponse {
    var status: String = ""

    constructor()

    constructor(status: String) {
        this.status = status
    }
}
