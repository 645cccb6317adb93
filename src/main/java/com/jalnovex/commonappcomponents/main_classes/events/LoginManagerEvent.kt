/*
 * Carries a LoginManager.State to subscribers. The string constants name server login and SIP
 * connection stages as messages.
 */
package com.jalnovex.commonappcomponents.main_classes.events

import com.jalnovex.commonappcomponents.main_classes.managers.LoginManager

class LoginManagerEvent(val state: LoginManager.State) {
    /**
     * This class keeps no message field, so these strings describe stages but nothing here binds
     * them to state.
     */
    companion object {
        const val SERVER_LOGGED_IN = "org.zvonilka.org.zvonilka.LoginManagerEvent.SERVER_LOGGED_IN"
        const val SERVER_LOGGING_IN = "org.zvonilka.org.zvonilka.LoginManagerEvent.SERVER_LOGGING_IN"
        const val SIP_CONNECTED = "org.zvonilka.org.zvonilka.LoginManagerEvent.SIP_CONNECTED"
        const val SIP_CONNECTING = "org.zvonilka.org.zvonilka.LoginManagerEvent.SIP_CONNECTING"
        const val SIP_DISCONNECTED = "org.zvonilka.org.zvonilka.LoginManagerEvent.SIP_DISCONNECTED"
    }
}
