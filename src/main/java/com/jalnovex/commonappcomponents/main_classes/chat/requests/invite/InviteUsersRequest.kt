package com.jalnovex.commonappcomponents.main_classes.chat.requests.invite

import com.jalnovex.commonappcomponents.main_classes.chat.models.params.SourceIdUserIdParams

class InviteUsersRequest(private val mSourceId: Long, private val mUserIds: Array<Long>) :
    BaseInviteRequest() {

    /**
     * index picks one user id; one "send" action goes out for each of them.
     */
    override fun getActionsCount() = mUserIds.size
    override fun getParamsForIndex(index: Int) = SourceIdUserIdParams(mSourceId, mUserIds[index])
    override fun getActionForIndex(index: Int) = "send"
}
