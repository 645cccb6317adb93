/*
 * Mutable app-wide settings, defaulting to false, null or empty strings until something fills them
 * in.
 */
package com.jalnovex.commonappcomponents.main_classes.constants

object Constants {
    var isDebug = false
    var updateToNewAppLink: String? = null
    var useKeychainPassword = false
    var configDecrKey = ""

    /**
     * This flag is off unless something sets it to true.
     */
    var videoCalls = false
    var appName = ""
    var versionString = ""
    var userAgent = ""
    var websiteUrl = ""
    var appLinkDownload = ""
    var privacyPolictyUrl = ""
    var supportEmail = ""
    var learnMoreUrl = ""
    var loginScheme = ""
}
