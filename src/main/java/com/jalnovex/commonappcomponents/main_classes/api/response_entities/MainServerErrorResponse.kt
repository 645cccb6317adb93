/*
 * Error reply with text data; the second constructor forwards status to the base and turns null
 * data into an empty string.
 */
package com.jalnovex.commonappcomponents.main_classes.api.response_entities

class MainServerErrorResponse : BaseMainServerResponse {
    var data: String = ""

    constructor() : super() {}
    constructor(status: String, data: String?) : super(status) {
        this.data = data ?: ""
    }
}
