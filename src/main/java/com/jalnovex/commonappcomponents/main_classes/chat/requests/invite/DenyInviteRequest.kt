/*
 * Sends "denied" for one invite, reusing the local deletion from the accept path.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.requests.invite

class DenyInviteRequest(inviteId: Long) : BaseAcceptInviteRequest(inviteId) {

    override fun getActionForIndex(index: Int) = "denied"
}
