/*
 * Reads and writes chat Invite objects in Realm through one shared InvitesRealm, created on the
 * first getInstance call. Every write passes through the private updateInvite, which fills in the
 * invite's user and stamps it with a timestamp before insertOrUpdate. updateInvites then deletes
 * every invite stamped before the current batch, so the stored set becomes the array given. Reads
 * return results sorted by insertTime, newest first, and deleteInvites removes invites by id in an
 * async transaction.
 */
package com.jalnovex.commonappcomponents.main_classes.realm

import com.jalnovex.commonappcomponents.main_classes.model.chats.Invite
import com.jalnovex.commonappcomponents.main_classes.model.chats.SourceType
import com.jalnovex.commonappcomponents.main_classes.realm.dispatcher.RealmDispatcher
import io.realm.Realm
import io.realm.RealmQuery
import io.realm.RealmResults
import io.realm.Sort

class InvitesRealm private constructor() {
    companion object {
        private var sInstance: InvitesRealm? = null

        fun getInstance(): InvitesRealm {
            sInstance = sInstance ?: InvitesRealm()
            return sInstance!!
        }
    }

    fun getInvites(): RealmResults<Invite> {
        return RealmDispatcher.getRealmInstance()
                .where(Invite::class.java)
                .findAll()
                .sort("insertTime", Sort.DESCENDING)
    }

    /**
     * With empty set to true, only invites with negative ids match; with a sourceType, only invites
     * to sources of that type. Otherwise every invite is returned, newest insertTime first.
     */
    fun getInvites(empty: Boolean? = null, sourceType: SourceType? = null): RealmResults<Invite> {
        val where = RealmDispatcher.getRealmInstance()
                .where(Invite::class.java)
        if (empty == true) {
            where.lessThan("id", 0)
        }
        if (sourceType != null) {
            where.equalTo("sourceType", sourceType.name)
        }
        return where
                .findAll()
                .sort("insertTime", Sort.DESCENDING)
    }

    fun updateInvites(invites: Array<Invite>) {
        RealmDispatcher.getRealmInstance()
                .executeTransaction { realm ->
                    val currentTime = System.currentTimeMillis()
                    for (invite in invites) {
                        updateInvite(invite, realm, currentTime)
                    }
                    // Every invite in the array was just stamped with currentTime, so this removes
                    // only invites not in it, including ones saved earlier through the
                    // single-invite updateInvite.
                    val invitesToDelete = realm
                            .where(Invite::class.java)
                            .lessThan("timestamp", currentTime)
                            .findAll()
                    invitesToDelete.deleteAllFromRealm()
                }
    }

    fun updateInvite(invite: Invite, realmInstance: Realm? = null) {
        (realmInstance ?: RealmDispatcher.getRealmInstance()).executeTransaction { realm ->
            updateInvite(invite, realm, System.currentTimeMillis())
        }
    }

    fun deleteInvites(inviteIds: Array<Long>) {
        // Without this return the query below would have no conditions, and findAll would match
        // and delete every invite.
        if (inviteIds.isEmpty()) {
            return
        }
        RealmDispatcher.getRealmInstance()
                .executeTransactionAsync { realm ->
                    var query: RealmQuery<Invite> = realm.where(Invite::class.java)
                    // Builds an OR chain of ids: [5, 7] gives equalTo id 5, or(), equalTo id 7.
                    for ((i: Int, id: Long) in inviteIds.withIndex()) {
                        if (i > 0) {
                            query = query.or()
                        }
                        query.equalTo("id", id)
                    }
                    val invites = query.findAll()
                    invites.deleteAllFromRealm()
                }
    }

    private fun updateInvite(invite: Invite, realm: Realm, timestamp: Long) {
        val currentInvite = getInviteById(invite.id, realm)
        val user = currentInvite?.user
        // The stored user is kept only when the incoming invite has none; otherwise, even when the
        // incoming invite carries a user, it is replaced by the lookup of fromUser.
        if (currentInvite != null && user != null && invite.user == null) {
            invite.user = user
        } else {
            invite.user = UsersRealm.instance.getUserById(invite.fromUser, realm)
        }
        invite.timestamp = timestamp
        realm.insertOrUpdate(invite)
    }

    fun getInviteById(id: Long, realm: Realm): Invite? {
        return (realm.where(Invite::class.java).equalTo("id", id).findFirst())
    }
}
