/*
 * Saves a result into UsersRealm when it is an array of User; subclasses supply only their action
 * and params.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.requests.user

import com.jalnovex.commonappcomponents.main_classes.model.chats.User
import com.jalnovex.commonappcomponents.main_classes.realm.UsersRealm

abstract class BaseUserInfoRequest : BaseUserRequest() {
    override fun handleResultInternally(params: Any?) {
        // Any other result type is ignored.
        if (params is Array<*> && params.isArrayOf<User>()) {
            @Suppress("UNCHECKED_CAST")
            UsersRealm.instance.updateUsers(params as Array<User>)
        }
    }
}
