/*
 * Sends the "accept" action for one invite id.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.requests.invite

class AcceptInviteRequest(inviteId: Long) : BaseAcceptInviteRequest(inviteId) {

    override fun getActionForIndex(index: Int) = "accept"
}
