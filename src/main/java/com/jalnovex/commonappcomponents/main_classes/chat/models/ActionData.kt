/*
 * Holds one action with its request ID, an optional status and untyped params. The second
 * constructor fills params and leaves status null.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.models

class ActionData(var action: String, requestId: String, var status: String?) {
    var requestID: String = requestId
    var params: Any? = null

    constructor(action: String, params: Any?, requestId: String) : this(action, requestId, null) {
        this.params = params
    }
}
