/*
 * Result of one HTTP call: status code, message, body, headers, an optional parsed object and the
 * request it answers, with a success check on the code.
 */
package com.jalnovex.commonappcomponents.main_classes.api.httpurlconn

import java.util.HashMap

class NetworkResponse {
    var responseCode = 0

    var message: String? = null

    var body: String? = null

    var headers: Map<String, String> = HashMap()

    var parsedEntity: Any? = null

    var networkRequest: NetworkRequest? = null
    val isSuccessful: Boolean
        get() = responseCode >= 200 && responseCode < 300

    override fun toString(): String {
        return "NetworkResponse : responseCode = $responseCode message = $message body = $body"
    }

    companion object {
        const val NETWORK_UNREACHABLE_STATUS_CODE = 599
        const val UNKNOWN_ERROR_STATUS_CODE = 600
        const val INVALID_TOKEN_PROVIDED_CODE = 401
        const val ACTIVATION_FAILED_CODE = 400
    }
}
