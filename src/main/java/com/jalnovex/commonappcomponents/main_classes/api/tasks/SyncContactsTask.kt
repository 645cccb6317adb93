/*
 * Posts the given params to the contact-sync path and, on success, runs local updates in a fixed
 * order. The synced list is stored first. Its completion callback then syncs contacts with the
 * phone book, and that callback refreshes recent calls and finally looks up every synced login as
 * a user. Each step starts only after the one before it reports done. Nothing runs when the
 * response has no data, and errors are not shown.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.SyncedContactsResponseEntity
import com.jalnovex.commonappcomponents.main_classes.chat.requests.user.SearchUserRequest
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.realm.ContactsRealm
import com.jalnovex.commonappcomponents.main_classes.realm.RecentCallsEntryRealm
import com.jalnovex.commonappcomponents.main_classes.realm.SyncedContactsRealm
import com.jalnovex.commonappcomponents.main_classes.utils.Utils

class SyncContactsTask(taskCallback: TaskCallback?, params: Any?)
    : BaseUrlEncodedBodyTask(taskCallback, params, SyncedContactsResponseEntity::class.java) {
    override fun getUrl(): String? {
        return ApiPaths.instance.syncContacts
    }

    override fun isNeedToShowGeneralError(): Boolean {
        return false
    }

    override fun internalHandleSuccessfulResult(response: NetworkResponse?) {
        val responseEntity = response!!.parsedEntity as? SyncedContactsResponseEntity
        val data = responseEntity?.data
        if (data != null) {
            SyncedContactsRealm.getInstance().updateSyncedContacts(data) {
                // C.appContext is force-unwrapped here, so it must be set by the time the
                // stored-list callback fires.
                ContactsRealm.instance
                    .syncContactsWithPhonebook(C.appContext!!,
                        object : ContactsRealm.OnContactsSyncedListener {
                            override fun onContactsSynced() {
                                RecentCallsEntryRealm.getInstance().syncRecentCalls()

                                // Each login becomes a Long through Utils.stringToLong. An empty
                                // data list leaves the array empty, so no user search is sent.
                                val usersVirtualNumbers = mutableListOf<Long>()
                                for (data in data) {
                                    usersVirtualNumbers.add(
                                        Utils.stringToLong(data.getLogin()))
                                }
                                val searchUserIds = usersVirtualNumbers.toTypedArray()
                                if (searchUserIds.isNotEmpty())
                                    SearchUserRequest(searchUserIds).send()
                            }
                        })
            }
        }
    }
}
