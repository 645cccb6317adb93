/*
 * Chat request sending one avatar id. It skips BaseUserInfoRequest, so no user-storing result
 * handling applies.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.requests.user

import com.jalnovex.commonappcomponents.main_classes.chat.models.params.AvatarIdParams

class UpdateAvatarRequest(private val mAvatarId: Long) : BaseUserRequest() {
    override fun getParamsForIndex(index: Int) = AvatarIdParams(mAvatarId)
    override fun getActionForIndex(index: Int) = "updateAvatar"
}
