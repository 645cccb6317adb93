/*
 * Fetches one page of a source's members, writes them to the local user store, and then links them
 * to the source.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.requests.source

import com.jalnovex.commonappcomponents.main_classes.chat.models.params.UsersListParams
import com.jalnovex.commonappcomponents.main_classes.model.chats.User
import com.jalnovex.commonappcomponents.main_classes.realm.SourcesRealm
import com.jalnovex.commonappcomponents.main_classes.realm.UsersRealm

class SourceUsersListRequest(private val mSourceId:Long,
                             private val mPage:Int): BaseSourceRequest() {

    override fun getActionForIndex(index: Int): String? {
        return "usersList"
    }

    override fun getParamsForIndex(index: Int): Any? {
        return UsersListParams(mSourceId, mPage)
    }

    /**
     * The users are stored first. The source membership update runs in the callback, with the same
     * array and false as the last argument.
     */
    override fun handleResultInternally(params: Any?) {
        (params as? Array<User>)?.let {
            UsersRealm.instance.updateUsers(it) {
                SourcesRealm.instance.updateSoureUsers(mSourceId, it, false)
            }
        }
    }

}
