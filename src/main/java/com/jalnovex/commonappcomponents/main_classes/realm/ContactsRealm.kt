/*
 * Mirrors the device phonebook into a Realm cache of ContactsBookItem and Phone objects and
 * answers contact lookups for lists, search and call history. A sync runs on a background
 * executor: it reads every phone row, groups rows by display name, normalizes numbers, marks
 * numbers labelled for the app or found among synced logins, and links matching chat users. Within
 * one transaction it then replaces the cache and drops everything stamped before the sync began.
 * Most lookups open their Realm through RealmDispatcher, and all of them read the cache that
 * doUpdateContacts builds. One instance is shared through the companion's instance property.
 */
package com.jalnovex.commonappcomponents.main_classes.realm

import android.content.Context
import android.database.Cursor
import android.provider.ContactsContract
import android.text.TextUtils
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.model.CallModel
import com.jalnovex.commonappcomponents.main_classes.model.ContactsBookItem
import com.jalnovex.commonappcomponents.main_classes.model.Phone
import com.jalnovex.commonappcomponents.main_classes.model.RecentCall
import com.jalnovex.commonappcomponents.main_classes.model.SyncedContact
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.model.chats.User
import com.jalnovex.commonappcomponents.main_classes.realm.dispatcher.RealmDispatcher
import com.jalnovex.commonappcomponents.main_classes.utils.Last8DigitsMatch
import com.jalnovex.commonappcomponents.main_classes.utils.Logger
import com.jalnovex.commonappcomponents.main_classes.utils.PhoneFormatter
import com.jalnovex.commonappcomponents.main_classes.utils.PhoneNumberUtils
import com.jalnovex.commonappcomponents.main_classes.utils.T9MappingUtility
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import java.util.Locale
import java.util.concurrent.Executors

class ContactsRealm private constructor() {

    /**
     * Selects contacts by their hasZvonilkaNumber flag: REGISTERED_ONLY keeps true,
     * NOT_REGISTERED_ONLY keeps false, ALL applies no filter.
     */
    enum class ContactsMode {
        ALL, REGISTERED_ONLY, NOT_REGISTERED_ONLY
    }

    /**
     * Callback for syncContactsWithPhonebook, posted through C.appHandler after doUpdateContacts
     * returns.
     */
    interface OnContactsSyncedListener {
        fun onContactsSynced()
    }

    /**
     * Pairs a contact built during a sync with the chat user matched to its SIP number, so the
     * user can be linked to the stored contact once the contacts are written.
     */
    private inner class ContactUser(var contact: ContactsBookItem, var user: User)

    /**
     * Every cached contact with no name filter or exclusions, sorted by displayName ascending.
     */
    val contacts: RealmResults<ContactsBookItem>
        get() = getContacts(ContactsMode.ALL, null, null)

    fun getContacts(contactsMode: ContactsMode): RealmResults<ContactsBookItem> {
        return getContacts(contactsMode, null, null)
    }

    fun getContactById(id: Long): ContactsBookItem? {
        // Negative ids mean no contact, so they return null without a query; getInfoForCall relies
        // on this by checking contactId >= 0.
        if (id < 0) return null
        return RealmDispatcher.getRealmInstance().where(ContactsBookItem::class.java).equalTo("contactId", id)
                .findFirst()
    }

    fun getContactsByNumber(number: String?): RealmResults<ContactsBookItem> {
        // Substring match on any of the contact's phone numbers, so a partial number returns every
        // contact holding it.
        return RealmDispatcher.getRealmInstance().where(ContactsBookItem::class.java)
                .contains("phones.number", number ?: "")
                .findAll().sort("displayName", Sort.ASCENDING)
    }

    fun getContactsByNumberOrT9(numberOrT9: String?): RealmResults<ContactsBookItem> {
        // Dialer search: the input can match part of a phone number or part of t9SearchString,
        // which the sync computes from the lowercase display name.
        return RealmDispatcher.getRealmInstance()
                .where(ContactsBookItem::class.java)
                .contains("phones.number", numberOrT9 ?: "")
                .or()
                .contains("t9SearchString", numberOrT9 ?: "")
                .findAll().sort("displayName", Sort.ASCENDING)
    }

    fun getContactByNumber(number: String?): ContactsBookItem? {
        // Exact match against a stored phone number or against the contact's SIP number, so a SIP
        // login also resolves to its contact.
        return RealmDispatcher.getRealmInstance().where(ContactsBookItem::class.java).equalTo("phones.number", number)
                .or()
                .equalTo("sipNumber", number).findFirst()
    }

    fun getContactBySipNumber(sipNumber: String?, realm: Realm): ContactsBookItem? {
        // Uses the caller's Realm instead of opening one through RealmDispatcher, so the result
        // belongs to that instance.
        return realm.where(ContactsBookItem::class.java).equalTo("sipNumber", sipNumber).findFirst()
    }

    fun getContacts(
            contactsMode: ContactsMode,
            match: String?,
            excludingSipNumbers: Array<String>?
    ): RealmResults<ContactsBookItem> {
        // RealmQuery methods change the query in place, so the calls below that ignore their
        // return value still add their conditions.
        var query = RealmDispatcher.getRealmInstance().where(ContactsBookItem::class.java)
        if (!TextUtils.isEmpty(match)) {
            // The filter is case-sensitive against displayNameLowercase, so match must already be
            // lowercase to find names with capitals.
            query.contains("displayNameLowercase", match ?: "")
        }
        if (contactsMode === ContactsMode.REGISTERED_ONLY) {
            query = query.and().equalTo("hasZvonilkaNumber", true)
        } else if (contactsMode === ContactsMode.NOT_REGISTERED_ONLY) {
            query = query.and().equalTo("hasZvonilkaNumber", false)
        }
        if (excludingSipNumbers != null) {
            // Each excluded SIP number adds one AND notEqualTo condition, so the result holds none
            // of them.
            for (number in excludingSipNumbers) {
                query.and().notEqualTo("sipNumber", number)
            }
        }
        return query.sort("displayName", Sort.ASCENDING).findAll()
    }

    fun getContacts(identifiers: LongArray): RealmResults<ContactsBookItem> {
        val query = RealmDispatcher.getRealmInstance().where(ContactsBookItem::class.java)
        for (i in identifiers.indices) {
            // Conditions are chained as id1 OR id2 OR id3, with no trailing or() after the last
            // one; for ids [4, 7] the query is contactId == 4 OR contactId == 7.
            query.equalTo("contactId", identifiers[i])
            if (i < identifiers.size - 1) {
                query.or()
            }
        }
        return query.findAll()
    }

    /**
     * Lists each distinct stored phone number once, in query order, leaving out numbers that look
     * like except.
     */
    fun getAllPhoneNumbers(except: String): List<String> {
        val numbers: MutableList<String> = ArrayList()
        val results = RealmDispatcher.getRealmInstance().where(Phone::class.java).findAll()
        val matcher = Last8DigitsMatch()
        for (phone in results) {
            val number = phone.number ?: ""
            // A phone whose Last8DigitsMatch score against except reaches 8 is dropped; an empty
            // except drops nothing.
            val match =
                    if (TextUtils.isEmpty(except)) false else matcher.getMatchForNumber(except, number).last8DigitsMatch >= 8
            if (!numbers.contains(number) && !match) {
                numbers.add(number)
            }
        }
        return numbers
    }

    /**
     * Fills in the call's display name and photo. The contact comes first from contactId; for
     * incoming calls a best last-8-digit match replaces it and also rewrites call.number to the
     * stored number; an exact number lookup is the last resort.
     */
    fun getInfoForCall(call: CallModel) {
        var contact: ContactsBookItem? = null
        val contactId = call.contactId
        if (contactId >= 0) {
            contact = instance.getContactById(contactId)
        }
        if (call.type == RecentCall.TYPE_INCOMING) {
            val match = instance.getMatchLast8Digits(call.number)
            if (match != null) {
                call.number = match.number
                contact = match.contact
            }
        }
        if (contact == null) {
            contact = instance.getContactByNumber(call.number)
        }
        if (contact != null) {
            call.displayName = contact.displayName
            call.displayPhoto = contact.displayPhotoUri
        } else {
            val displayName = call.sipDisplayName
            if (TextUtils.isEmpty(displayName)) {
                call.displayName = call.displayNumber
            } else {
                call.displayName = displayName
            }
        }
    }

    /**
     * Loading and caching all device contacts on a background thread.
     */
    fun syncContactsWithPhonebook(context: Context, listener: OnContactsSyncedListener?) {
        // Each sync gets its own single-thread executor; shutdown lets the queued task finish and
        // then ends the thread.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            doUpdateContacts(context)
            if (listener != null) {
                C.appHandler!!.post { listener.onContactsSynced() }
            }
        }
        executor.shutdown()
    }

    /**
     * Builds unmanaged items from the phonebook cursor, then in one transaction writes them,
     * deletes rows whose timeStamp is older than syncStart, links chat users and adds phones for
     * synced logins. Every object written here is stamped with syncStart, which is what lets the
     * old ones be found and removed.
     */
    private fun doUpdateContacts(context: Context) {
        val syncStart = System.currentTimeMillis()
        var branchStart = System.currentTimeMillis()
        Logger.d(TAG, "syncContactsWithPhonebook start")
        val cr = context.contentResolver ?: return
        val realm = RealmDispatcher.getRealmInstance()
        val phoneFormatter = PhoneFormatter.getPhoneFormatter()!!
        // Own number's country code is used below to turn phonebook numbers into E.164.
        val ownNumber = phoneFormatter.getNumberInfo(UserStore.instance.ownNumber, null)
        // All synced contacts are cached as number -> login.
        val syncedContacts: List<SyncedContact> = SyncedContactsRealm.getInstance().getSyncedContacts(realm)
        val contactsMap: MutableMap<String, String> = HashMap()
        // Later entries with the same number overwrite earlier ones, so each number keeps one
        // login.
        for (c in syncedContacts) {
            val number = c.getContact() ?: ""
            val sipNumber = c.getLogin() ?: ""
            contactsMap[number] = sipNumber
        }
        val projection = arrayOf(
                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.LABEL,
                ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI
        )
        val phones: Cursor
        phones = try {
            cr.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC"
            )!!
        } catch (ex: Exception) {
            // If the phonebook cannot be queried, the whole contact cache is cleared and the Realm
            // closed before returning.
            val all = realm.where(ContactsBookItem::class.java).findAll()
            realm.beginTransaction()
            all.deleteAllFromRealm()
            realm.commitTransaction()
            RealmDispatcher.closeInstance(realm)
            return
        }
        // Contacts are keyed by display name, not raw contact id, so rows sharing a name merge:
        // two "Anna" rows with ids 5 and 9 give one item with contactId 5, the first row's photos
        // and both phones.
        val contactsMap2: MutableMap<String, ContactsBookItem> = HashMap()
        val contacts: MutableList<ContactsBookItem> = ArrayList()
        val contactsWithChats: MutableList<ContactUser> = ArrayList()
        var mapId: String
        var mapName: String
        var mapPhotoUri: String?
        var mapPhotoThumbUri: String?
        val indexID = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID)
        val indexPhone = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
        val indexContactType = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)
        val indexContactLabel = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL)
        val indexName = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
        val indexPhotoThumbUri = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI)
        val indexPhotoUri = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI)
        val t9MappingUtility = T9MappingUtility()
        Logger.d(
                TAG, "syncContactsWithPhonebook main loop start " +
                (System.currentTimeMillis() - branchStart)
        )
        try {
            if (phones.moveToFirst()) {
                do {
                    var phoneNumber = phones.getString(indexPhone)
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        mapId = phones.getString(indexID)
                        val contactId = java.lang.Long.valueOf(mapId)!!
                        // A row with no name uses its number as the name, so unnamed rows stay
                        // separate per number.
                        mapName = phones.getString(indexName) ?: phoneNumber
                        var contactsBookItem = contactsMap2[mapName]
                        if (contactsBookItem == null) {
                            mapPhotoThumbUri = phones.getString(indexPhotoThumbUri)
                            mapPhotoUri = phones.getString(indexPhotoUri)
                            contactsBookItem = ContactsBookItem()
                            contactsBookItem.contactId = contactId
                            contactsBookItem.displayName =
                                    if (TextUtils.isEmpty(mapName)) phoneNumber else mapName
                            contactsBookItem.displayNameLowercase = (
                                    if (TextUtils.isEmpty(mapName)) phoneNumber else (mapName ?: "").lowercase(
                                            Locale.getDefault()
                                    )
                            )
                            contactsBookItem.thumbPhotoUri = mapPhotoThumbUri
                            contactsBookItem.displayPhotoUri = mapPhotoUri
                            contactsBookItem.t9SearchString = (
                                    t9MappingUtility.calculateT9StringFor(
                                            contactsBookItem.displayNameLowercase
                                    )
                            )
                            contactsBookItem.timeStamp = syncStart
                            // The SIP number is cleared once per contact, so an app number found in
                            // any of its phone rows stays.
                            contactsBookItem.sipNumber = null
                            contactsMap2[mapName] = contactsBookItem
                            contacts.add(contactsBookItem)
                        }
                        val phoneType = phones.getInt(indexContactType)
                        val phoneLabel = phones.getString(indexContactLabel)
                        val phone = Phone()
                        // The number is first stripped of extra characters; if the formatter
                        // accepts it with the own country code, the E.164 form is stored and the
                        // formatted form is shown.
                        phone.number = PhoneNumberUtils.removeRedundantCharacters(phoneNumber)
                        phone.setDisplayNumber(phoneNumber)
                        val numberInfo =
                                phoneFormatter.getNumberInfo(phone.number, ownNumber.mCountryCode)
                        if (numberInfo.mIsValid) {
                            phone.number = numberInfo.mE164Number
                            phone.setDisplayNumber(numberInfo.mFormattedPhone)
                        }
                        // A phone labelled with PHONE_LABEL_APP_NAME marks the contact as
                        // registered, and its number becomes the SIP number.
                        if (!TextUtils.isEmpty(phoneLabel) && phoneLabel == PHONE_LABEL_APP_NAME) { // Calls App
                            phone.setZvonilkaNumber(true)
                            contactsBookItem.hasZvonilkaNumber = true
                            contactsBookItem.sipNumber = phone.number

                            val contactUser = maybeAttachChatUser(contactsBookItem)
                            if (contactUser != null) {
                                contactsWithChats.add(contactUser)
                            }
                        } else { // sip number from synced contacts, if any
                            phoneNumber = phone.number ?: ""
                            // Synced-contact keys are looked up with every "+" removed, so
                            // "+12345" is looked up as "12345".
                            phoneNumber = phoneNumber.replace("\\+".toRegex(), "")
                            val login = contactsMap[phoneNumber]
                            if (!TextUtils.isEmpty(login)) {
                                contactsBookItem.sipNumber = login

                                val contactUser = maybeAttachChatUser(contactsBookItem)
                                if (contactUser != null) {
                                    contactsWithChats.add(contactUser)
                                }
                            }
                        }
                        phone.contact = contactsBookItem
                        phone.setType(phoneType)
                        phone.setTimeStamp(syncStart)
                        // phones is assumed to be initialized on a new ContactsBookItem; the phone
                        // is saved with the contact by insertOrUpdate below.
                        contactsBookItem.phones!!.add(phone)
                    }
                } while (phones.moveToNext())
            }
            phones.close()
            realm.beginTransaction()
            Logger.d(TAG, "syncContactsWithPhonebook begin transaction")
            // Writes the unmanaged items with their phone lists; the deletes that follow must run
            // after this so that rows stamped with this sync survive.
            realm.insertOrUpdate(contacts)
            realm.where(ContactsBookItem::class.java)
                    .lessThan("timeStamp", syncStart)
                    .findAll().deleteAllFromRealm()
            realm.where(Phone::class.java)
                    .lessThan("timeStamp", syncStart)
                    .findAll().deleteAllFromRealm()
            for (contactUser in contactsWithChats) {
                // The contact held in ContactUser is the unmanaged copy, so the stored contact is
                // fetched again by SIP number before it is attached to the user; with several
                // contacts sharing that number, the first found is used.
                contactUser.user.associatedContact =
                        realm.where(ContactsBookItem::class.java)
                                .equalTo("sipNumber", contactUser.contact.sipNumber)
                                .findFirst()

                realm.insertOrUpdate(contactUser.user)
            }
            // Contacts that got a SIP number only from synced logins have no app-labelled phone
            // yet, so each gets an extra Phone for the login and is flagged, which makes
            // REGISTERED_ONLY include them.
            val contactsToAdd = realm.where(ContactsBookItem::class.java)
                    .notEqualTo("sipNumber", null as String?)
                    .and().equalTo("hasZvonilkaNumber", false).findAll()
            if (contactsToAdd.size > 0) {
                for (contactsBookItem in contactsToAdd) {
                    val phone = realm.createObject(Phone::class.java)
                    phone.number = contactsBookItem.sipNumber
                    phone.setDisplayNumber(phone.number)
                    phone.contact = contactsBookItem
                    // Stamped with syncStart like the rest, so the next sync deletes it and
                    // creates it again if the login is still synced.
                    phone.setTimeStamp(syncStart)
                    phone.setZvonilkaNumber(true)
                    contactsBookItem.hasZvonilkaNumber = true
                    contactsBookItem.phones!!.add(phone)
                }
            }
            realm.commitTransaction()
        } finally {
            // Closes the cursor and cancels any transaction that an exception left open, then
            // closes the Realm.
            if (!phones.isClosed) phones.close()
            if (realm.isInTransaction) realm.cancelTransaction()
            RealmDispatcher.closeInstance(realm)
        }
        Logger.d(TAG, "syncContactsWithPhonebook end = " + (System.currentTimeMillis() - branchStart))
    }

    /**
     * Scores every phone of every cached contact against number with Last8DigitsMatch and keeps
     * the highest-scoring one, tagged with its contact.
     */
    fun getMatchLast8Digits(number: String): Last8DigitsMatch.Match? {
        val contacts = RealmDispatcher.getRealmInstance().where(ContactsBookItem::class.java).findAll()
        val matches: MutableList<Last8DigitsMatch.Match> = ArrayList()
        val matcher = Last8DigitsMatch()
        for (contact in contacts) {
            for (phone in contact.phones.orEmpty()) {
                val phoneNumber = phone.number ?: ""
                val match = matcher.getMatchForNumber(number, phoneNumber)
                match.contact = contact
                matches.add(match)
            }
        }
        var bestMatch: Last8DigitsMatch.Match? = null
        for (match in matches) {
            if (bestMatch == null || match.last8DigitsMatch > bestMatch.last8DigitsMatch) {
                bestMatch = match
            }
        }
        // Fewer than the matcher's 8 trailing digits counts as no match. On ties the first phone
        // found wins because only a strictly greater score replaces the best.
        return if (bestMatch == null || bestMatch.last8DigitsMatch < bestMatch.satisfyingMatchLength) {
            null
        } else bestMatch
    }

    /**
     * Links a chat user whose external login equals the contact's SIP number and returns the pair
     * so the link can be restored on the stored contact after the write.
     */
    private fun maybeAttachChatUser(contact: ContactsBookItem): ContactUser? {
        val user = UsersRealm.instance.getUserByExternalLogin(contact.sipNumber)
        if (user != null) {
            contact.associatedUser = user
            return ContactUser(contact, user)
        }
        return null
    }

    companion object {
        private val TAG = "ContactsRealm"
        /**
         * Phonebook label that marks a phone as the app's own number during a sync.
         */
        const val PHONE_LABEL_APP_NAME = "CallsApp"

        private var staticInstance: ContactsRealm? = null

        @JvmStatic
        val instance: ContactsRealm
            get() {
                // Created on first access and reused afterwards.
                if (staticInstance == null) {
                    staticInstance = ContactsRealm()
                }
                return staticInstance!!
            }
    }
}
