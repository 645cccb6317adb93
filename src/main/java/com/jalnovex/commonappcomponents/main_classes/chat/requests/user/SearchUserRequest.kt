/*
 * Chat request searching users by external login ids. Found users are stored by
 * BaseUserInfoRequest.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.requests.user

import com.jalnovex.commonappcomponents.main_classes.chat.models.params.UserSearchParams

class SearchUserRequest(private val mExternalLogins: Array<Long>) :
    BaseUserInfoRequest() {
    /**
     * The index is ignored, so every index sends the same ids.
     */
    override fun getParamsForIndex(index: Int) = UserSearchParams(mExternalLogins)
    override fun getActionForIndex(index: Int) = "search"
}
