/*
 * Reads and writes chat users in Realm. Users can be found by id, by external login, or by a
 * closest match on an extra identifier. Writes run in transactions that also repoint related
 * contacts-book items, invites and sources at the stored users. The single instance is created on
 * first access. Methods without a Realm parameter get one from RealmDispatcher, while those that
 * take a Realm are meant to run inside the caller's transaction.
 */
package com.jalnovex.commonappcomponents.main_classes.realm

import android.util.LongSparseArray
import com.jalnovex.commonappcomponents.main_classes.model.ContactsBookItem
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.model.chats.Invite
import com.jalnovex.commonappcomponents.main_classes.model.chats.Resource
import com.jalnovex.commonappcomponents.main_classes.model.chats.Source
import com.jalnovex.commonappcomponents.main_classes.model.chats.User
import com.jalnovex.commonappcomponents.main_classes.model.chats.UserType
import com.jalnovex.commonappcomponents.main_classes.realm.dispatcher.RealmDispatcher
import com.jalnovex.commonappcomponents.main_classes.utils.EmptyCallback
import com.jalnovex.commonappcomponents.main_classes.utils.Last8DigitsMatch
import io.realm.Realm
import io.realm.RealmResults

/**
 * The constructor is private, so the only way to get an object is through instance.
 */
class UsersRealm private constructor() {

    companion object {
        private val TAG = "UsersRealm"

        @JvmStatic
        private var sInstance: UsersRealm? = null

        @JvmStatic
        val instance: UsersRealm
            get() {
                // Created on first access and reused after that.
                if (sInstance == null) {
                    sInstance = UsersRealm()
                }
                return sInstance!!
            }
    }

    /**
     * Lets Java callers leave out the callback.
     */
    @JvmOverloads
    fun updateUsers(users: Array<User>, callback: EmptyCallback? = null) {
        // With no users, the OR-chained queries in updateUsersInRealm would have no conditions and
        // would match every stored row, so the method returns early but still calls the callback.
        if (users.isEmpty()) {
            callback?.call()
            return
        }
        // executeTransaction is synchronous, so the callback runs after the commit.
        RealmDispatcher.getRealmInstance().executeTransaction { realm -> updateUsersInRealm(users, realm) }
        callback?.call()
    }

    /**
     * Writes to the realm, so it must run inside a write transaction. For users with logins "100"
     * and "200", the contacts query becomes sipNumber == "100" OR sipNumber == "200".
     */
    fun updateUsersInRealm(users: Array<User>, realm: Realm) {
        val contactsBookQueryBuilder = realm.where(ContactsBookItem::class.java)
        val invitesQueryBuilder = realm.where(Invite::class.java)
        val sourcesQueryBuilder = realm.where(Source::class.java)

        for (i in users.indices) {
            // or() goes between conditions only, never before the first one.
            if (i > 0) {
                contactsBookQueryBuilder.or()
                invitesQueryBuilder.or()
                sourcesQueryBuilder.or()
            }
            val currentUser = users[i]
            contactsBookQueryBuilder.equalTo("sipNumber", currentUser.externalLogin)
            invitesQueryBuilder.equalTo("fromUser", currentUser.id)
            sourcesQueryBuilder.equalTo("firstUser.id", currentUser.id)
        }
        val contactsBookItems = contactsBookQueryBuilder.findAll()
        val invites = invitesQueryBuilder.findAll()
        val sources = sourcesQueryBuilder.findAll()
        val contactBookItemsMap = HashMap<String, ContactsBookItem>()
        val idUsersMap = LongSparseArray<User>()
        val externalLoginUserMap = HashMap<String?, User>()
        val invitesMap = LongSparseArray<Invite>()

        for (item in contactsBookItems) {
            // A null sipNumber is stored under the empty string. If two items share a sip number,
            // the later one replaces the earlier in the map.
            val sipNumber = item.sipNumber ?: ""
            contactBookItemsMap.put(sipNumber, item)
        }

        for (item in invites) {
            invitesMap.put(item.id, item)
        }

        var contactsBookItem: ContactsBookItem?

        for (user in users) {
            val avatar = user.avatar
            if (avatar != null) {
                realm.insertOrUpdate(avatar)
            }
            // The contact is attached before copying, so the stored user keeps the link.
            contactsBookItem = contactBookItemsMap[user.externalLogin]
            if (contactsBookItem != null) {
                user.associatedContact = contactsBookItem
            }
            // copyToRealmOrUpdate returns the managed object, and both maps hold these managed
            // copies so the later relinks point at stored rows.
            val realmUser = realm.copyToRealmOrUpdate(user)
            idUsersMap.put(user.id, realmUser)
            externalLoginUserMap.put(user.externalLogin, realmUser)
        }

        for (contact in contactsBookItems) {
            val user = externalLoginUserMap[contact.sipNumber]
            if (user != null) {
                contact.associatedUser = user
                // A user with no avatar clears any earlier remote photo URL.
                contact.remotePhotoUrl = if (user.avatar != null) user.avatar?.publicUrl else null
                realm.insertOrUpdate(contact)
            }
        }

        for (invite in invites) {
            // fromUser holds a user id, which is resolved here to the managed user.
            val user = idUsersMap.get(invite.fromUser)
            if (user != null) {
                invite.user = user
                realm.insertOrUpdate(invite)
            }
        }

        for (source in sources) {
            val firstUser = source.firstUser
            if (firstUser != null) {
                // Only sources whose first user was in this batch are rewritten.
                val managedFirstUser = idUsersMap.get(firstUser.id)
                if (managedFirstUser != null) {
                    source.firstUser = managedFirstUser
                    realm.insertOrUpdate(source)
                }
            }
        }
    }

    /**
     * An empty ids array adds no condition, so every user is returned.
     */
    fun getUsersByIds(ids: Array<Long>, realm: Realm): RealmResults<User> {
        var query = realm.where(User::class.java)
        for (i in ids.indices) {
            val id = ids[i]
            if (i > 0) {
                query = query.or()
            }
            // equalTo changes the query in place, so the returned value is not needed here.
            query.equalTo("id", id)
        }
        return query.findAll()
    }

    fun getUserById(id: Long, realm: Realm): User? {
        return realm.where(User::class.java)
            .equalTo("id", id)
            .findFirst()
    }

    fun getUserById(id: Long): User? {
        val realm = RealmDispatcher.getRealmInstance()
        return getUserById(id, realm)
    }

    /**
     * Builds the same OR chain over externalLogin. An empty array returns all users.
     */
    fun getUsers(sipNumbers: Array<String>): RealmResults<User> {
        var query = RealmDispatcher.getRealmInstance().where(User::class.java)
        for (i in sipNumbers.indices) {
            if (i > 0) {
                query = query.or()
            }
            query = query.equalTo("externalLogin", sipNumbers[i])
        }
        return query.findAll()
    }

    fun updateUserAvatar(userId: Long, avatar: Resource) {
        // Asynchronous, so the method returns before the write happens. An unknown userId changes
        // nothing.
        RealmDispatcher.getRealmInstance().executeTransactionAsync { realm ->
            val user = getUserById(userId, realm)
            if (user != null) {
                // The avatar is stored first so the user refers to the managed resource.
                user.avatar = realm.copyToRealmOrUpdate(avatar)
                realm.insertOrUpdate(user)
            }
        }
    }

    fun getUserByExternalLogin(externalLogin: String?): User? {
        return RealmDispatcher.getRealmInstance().where(User::class.java)
            .equalTo("externalLogin", externalLogin ?: "")
            .findFirst()
    }

    val myUser: User?
        get() {
            val realm = RealmDispatcher.getRealmInstance()
            return getUserById(UserStore.instance.chatUserId, realm)
        }

    fun updateUserStatus(id: Long, isOnline: Boolean) {
        RealmDispatcher.getRealmInstance().executeTransactionAsync { realm ->
            val user = getUserById(id, realm)
            // Inside a transaction the user is managed, so the assignment is saved on commit
            // without an insert.
            user?.isOnline = isOnline
        }
    }

    fun getUserByExtraIdentifier(identifier: String): User? {
        // Only users with a non-empty extraIdentifier are checked.
        val usersWithEtraIdentifiers = RealmDispatcher.getRealmInstance().where(User::class.java)
            .isNotEmpty("extraIdentifier")
            .findAll()

        val identifiersProcessor = Last8DigitsMatch()
        var mostSuitableUser: User? = null
        var bestMatchSoFar: Last8DigitsMatch.Match? = null
        for (user in usersWithEtraIdentifiers) {
            val match = identifiersProcessor.getMatchForNumber(identifier, user.extraIdentifier)
            val oldMatch = if (bestMatchSoFar != null) bestMatchSoFar.last8DigitsMatch else 0

            // The comparison is strictly greater, so on a tie the first user found keeps the
            // place. A match length of 0 never selects anyone.
            if (match.last8DigitsMatch > oldMatch) {
                mostSuitableUser = user
                bestMatchSoFar = match
            }
        }
        // The best candidate is returned only if it reached satisfyingMatchLength or matched
        // fully. For example, 6 matched digits against a satisfying length of 7, without a full
        // match, gives null.
        val isIdentifierConfident = bestMatchSoFar != null && (
                bestMatchSoFar.last8DigitsMatch >= bestMatchSoFar.satisfyingMatchLength
                        || bestMatchSoFar.isFullMatch)
        return if (isIdentifierConfident) mostSuitableUser else null
    }

    fun createNewOfflineUser(type: UserType, extraIdentifier: String, username: String, associatedContact: ContactsBookItem?): User {
        var result: User? = null
        RealmDispatcher.getRealmInstance().executeTransaction { realm ->
            // Offline users get negative ids, one below the lowest negative id in use
            val minId = realm.where(User::class.java).min("id")?.toLong()
            // A minimum of -3 gives -4. A minimum of 12, or an empty table (null), gives -1.
            val newUserId = if (minId != null && minId <= -1) minId - 1 else -1L
            val newUser = User()
            newUser.id = newUserId
            newUser.username = username
            newUser.type = type.name
            newUser.associatedContact = associatedContact
            newUser.extraIdentifier = extraIdentifier
            // result is set inside a synchronous transaction, so it is non-null after the call.
            // insertOrUpdate does not turn the passed object into a managed one, so the caller
            // gets an unmanaged User.
            result = newUser
            realm.insertOrUpdate(newUser)
        }
        return result!!
    }

    fun deleteUserWith(id: Long) {
        // Nothing happens if no user has that id.
        RealmDispatcher.getRealmInstance().executeTransaction { realm ->
            val user = realm.where(User::class.java).equalTo("id", id).findFirst()
            user?.deleteFromRealm()
        }
    }

}
