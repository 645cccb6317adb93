/*
 * Shared params and local cleanup for answering a single invite; subclasses only choose the action
 * name.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.requests.invite

import com.jalnovex.commonappcomponents.main_classes.chat.models.params.InviteIdParams
import com.jalnovex.commonappcomponents.main_classes.realm.InvitesRealm

abstract class BaseAcceptInviteRequest(private val mInviteId: Long) : BaseInviteRequest() {

    override fun getParamsForIndex(index: Int) = InviteIdParams(mInviteId)

    override fun handleResultInternally(result: Any?) {
        // The local invite is deleted only when the reply is an InviteIdParams.
        if (result is InviteIdParams) {
            InvitesRealm.getInstance().deleteInvites(arrayOf(mInviteId))
        }
    }
}
