/*
 * Continues the login chain once phonebook contacts are synced: it syncs recent calls, then asks
 * LoginManager for settings and an optional login.
 */
package com.jalnovex.commonappcomponents.main_classes.managers

import com.jalnovex.commonappcomponents.main_classes.realm.ContactsRealm
import com.jalnovex.commonappcomponents.main_classes.realm.RecentCallsEntryRealm

internal class MakeLoginContactsSyncedListener : ContactsRealm.OnContactsSyncedListener {
    override fun onContactsSynced() {
        RecentCallsEntryRealm.getInstance().syncRecentCalls()
        LoginManager.sendGetsettingsAndMaybeLogin()
    }
}
