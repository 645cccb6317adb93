/*
 * Asks in one call for the first user of each given source, then stores the returned users locally
 * along with a map from source id to first-user id.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.requests.source

import android.util.LongSparseArray

import com.jalnovex.commonappcomponents.main_classes.chat.models.params.SourceIdArrayParams
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.SourceIdFirstUserParams
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.model.chats.User
import com.jalnovex.commonappcomponents.main_classes.realm.SourcesRealm
import com.jalnovex.commonappcomponents.main_classes.realm.UsersRealm

class SourceFirstUserRequest(private val mSourceIds: Array<Long>):BaseSourceRequest() {
    val TAG = "SourceFirstUserRequest"

    override fun getActionForIndex(index: Int): String? {
        return "firstUser"
    }

    override fun getParamsForIndex(index: Int): Any? {
        return SourceIdArrayParams(mSourceIds)
    }

    /**
     * Only an Array result is processed, and elements that are not SourceIdFirstUserParams are
     * skipped.
     */
    override fun handleResultInternally(params: Any?) {
        (params as? Array<*>)?.let {
            val users = ArrayList<User>()
            val usersHashMap = LongSparseArray<Long>()
            val userStore = UserStore.instance
            val currentUserId = userStore.chatUserId

            for (param in it) {
                if (param is SourceIdFirstUserParams) {
                    // A source whose first user is null is mapped to the current chat user's id,
                    // so every returned source gets an entry. A repeated source id keeps the last
                    // value put.
                    if (param.user != null) {
                        param.user?.let { user ->
                            users.add(user)
                            usersHashMap.put(param.sourceID, user.id)
                        }
                    } else usersHashMap.put(param.sourceID, currentUserId)
                }
            }
            // The first-user map is written inside the callback passed to updateUsers, so it
            // follows the users update.
            UsersRealm.instance.updateUsers(users.toTypedArray()) {
                SourcesRealm.instance.updateSourcesFirstUsers(usersHashMap)
            }
        }
    }
}
