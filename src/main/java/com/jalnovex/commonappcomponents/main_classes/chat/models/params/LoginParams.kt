/*
 * Holds the extension, endpoint and login IDs plus a device token.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.models.params

class LoginParams(
    operatingSystem: String?,
    var extensionID: Long,
    var endpointID: Long,
    var login: Long,
    var deviceToken: String
)
