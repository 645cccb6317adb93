/*
 * Starts CallsService with a register or unregister command, but only while no MWI receiving is
 * running and no call is active or ringing.
 */
package com.jalnovex.commonappcomponents.main_classes.managers

import com.jalnovex.commonappcomponents.main_classes.calls.AcceptDeclineManager
import com.jalnovex.commonappcomponents.main_classes.calls.CallsService
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.utils.MwiReceiveManager

object SipRegistrationManager {

    fun registerIfAllowed() : Boolean {
        // Registering also requires that the service is not already connected. The return value
        // tells whether the command was sent.
        if (!MwiReceiveManager.isWorking() && !isInCall() && !isSipRegistered()) {
            CallsService.start(C.appContext!!, CallsService.StartServiceCommand.REGISTER)
            return true
        }
        return false
    }

    fun unregisterIfAllowed() {
        if (!MwiReceiveManager.isWorking() && !isInCall()) {
            CallsService.start(C.appContext!!, CallsService.StartServiceCommand.UNREGISTER_DELETE_ACCOUNT)
        }
    }

    /**
     * A call counts when the service reports an active call or the incoming-call state is anything
     * but IDLE. Missing instances count as no call.
     */
    private fun isInCall() : Boolean {
        var isInCall = CallsService.instance?.isActiveCall() == true
        AcceptDeclineManager.instance?.let {
            isInCall = isInCall || it.incomingCallState != AcceptDeclineManager.IncomingCallState.IDLE
        }
        return isInCall
    }

    fun isSipRegistered(): Boolean {
        return CallsService.instance?.isConnected() == true
    }

}
