/*
 * Chat request fetching info for user ids. Returned User arrays are saved by BaseUserInfoRequest.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.requests.user

import com.jalnovex.commonappcomponents.main_classes.chat.models.params.UserIdArrayParams

class UserInfoRequest(private val mUserIds: Array<Long>) : BaseUserInfoRequest() {
    /**
     * The index is ignored, so every index sends the same ids.
     */
    override fun getParamsForIndex(index: Int) = UserIdArrayParams(mUserIds)
    override fun getActionForIndex(index: Int) = "info"
}
