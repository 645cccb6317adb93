/*
 * Keeps RecentCallEntry objects in Realm as a grouped view of the stored RecentCall records, one
 * entry per number or per contact, holding the newest call's details and a count of stacked calls.
 * syncRecentCalls rebuilds every entry from the calls in an async transaction and deletes the
 * entries left from earlier runs, and allMissedToSeenStatus reruns it after changing call types.
 * Queries filter entries by text and by missed status, and deleting an entry also deletes its
 * calls at or before its last call date. The single instance is created on the first getInstance
 * call.
 */
package com.jalnovex.commonappcomponents.main_classes.realm

import android.text.TextUtils
import com.jalnovex.commonappcomponents.main_classes.model.Phone
import com.jalnovex.commonappcomponents.main_classes.model.RecentCall
import com.jalnovex.commonappcomponents.main_classes.model.RecentCallEntry
import com.jalnovex.commonappcomponents.main_classes.realm.dispatcher.RealmDispatcher
import io.realm.Case
import io.realm.Realm
import io.realm.RealmQuery
import io.realm.RealmResults
import io.realm.Sort

class RecentCallsEntryRealm private constructor() {

    companion object {
        private var sInstance: RecentCallsEntryRealm? = null

        fun getInstance(): RecentCallsEntryRealm {
            sInstance = sInstance ?: RecentCallsEntryRealm()
            return sInstance!!
        }
    }

    enum class FilterMode {
        ALL,
        MISSED
    }


    /**
     * Text matching is case-sensitive on the lowercase contact name and on the number, and ignores
     * case only for the SIP display name. The MISSED filter keeps lastCallType 2 or 3. Both groups
     * are ANDed, and the result is sorted by lastCallDate, newest first.
     */
    fun getRecentCallEntries(match: String?, filterMode: FilterMode): RealmResults<RecentCallEntry> {
        val realm = RealmDispatcher.getRealmInstance()
        var where: RealmQuery<RecentCallEntry> = realm.where(RecentCallEntry::class.java)

        if (!TextUtils.isEmpty(match)) where = where
                    .beginGroup()
                    .contains("associatedContact.displayNameLowercase", match)
                    .or()
                    .contains("lastCalledNumber", match)
                    .or()
                    .contains("lastCallSipDisplayName", match, Case.INSENSITIVE)
                    .endGroup()

        if (filterMode == FilterMode.MISSED) where = where
                    .beginGroup()
                    .equalTo("lastCallType", 2)
                    .or()
                    .equalTo("lastCallType", 3)
                    .endGroup()

        val recentCallEntries = where.findAll()
        return recentCallEntries.sort("lastCallDate", Sort.DESCENDING)
    }

    fun getRecentCallEntriesWithDates(lastCallDates: MutableList<Long>): RealmResults<RecentCallEntry> {
        val realm = RealmDispatcher.getRealmInstance()
        var query: RealmQuery<RecentCallEntry> = realm.where(RecentCallEntry::class.java)
        // Dates are ORed, so [100, 200] matches entries dated 100 or 200; an empty list adds no
        // condition, and every entry is returned.
        for ((i: Int, lastCallDate: Long) in lastCallDates.withIndex()) {
            if (i > 0) {
                query.or()
            }
            query.equalTo("lastCallDate", lastCallDate)
        }

        return query.findAll()
    }

    fun deleteRecentCallEntryWithCalls(recentCallEntry: RecentCallEntry?) {
        if (recentCallEntry == null || !recentCallEntry!!.isValid) {
            return
        }

        val realm = RealmDispatcher.getRealmInstance()
        realm.executeTransaction { realm ->
            val allAssociatedNumbers = ArrayList<String?>()
            val associatedContact = recentCallEntry.getAssociatedContact()
            if (associatedContact != null) {
                val phones = associatedContact.phones
                for (phone in phones.orEmpty()) {
                    allAssociatedNumbers.add(phone.number)
                }
            }
            // With no contact, or a contact with no phones, the entry's own last called number is
            // the only one matched.
            if (allAssociatedNumbers.size == 0) {
                allAssociatedNumbers.add(recentCallEntry.getLastCalledNumber())
            }
            // The date, like the numbers above, is read before deleteFromRealm, since a deleted
            // object can no longer be read.
            val lastCallDate = recentCallEntry.getLastCallDate()
            recentCallEntry.deleteFromRealm()
            // lessThan lastCallDate + 1 also keeps calls dated exactly at lastCallDate, so it acts
            // as at-or-before.
            val callsToDelete = realm
                    .where(RecentCall::class.java)
                    .lessThan("date", lastCallDate + 1)
                    .findAll()
                    .sort("date", Sort.DESCENDING)
            // Deletes all of this entry's calls. With calls A at 10, A at 9, B at 8, A at 7 and an
            // entry for A dated 10, calls 10, 9 and 7 are deleted and B stays.
            for (call in callsToDelete) {
                var isThisCallFromEntry = false
                val phoneNumber = call.getPhoneNumber()
                for (number in allAssociatedNumbers) {
                    if (number == phoneNumber) {
                        isThisCallFromEntry = true
                        break
                    }
                }
                if (!isThisCallFromEntry) {
                    continue
                }
                call.deleteFromRealm()
            }
        }
    }

    fun getSipDisplayNameFromRecentCallsWithNumber(number: String?): String? {
        // No sort is applied, so when several calls with this number have a SIP display name, the
        // query does not fix which one supplies it.
        val recentCall: RecentCall? = RealmDispatcher.getRealmInstance().where(RecentCall::class.java)
                .equalTo("phoneNumber", number)
                .and()
                .notEqualTo("sipDisplayName", null as String?)
                .findFirst()
        return recentCall?.getSipDisplayName()
    }

    fun syncRecentCalls() {
        RealmDispatcher.getRealmInstance().executeTransactionAsync { realm ->
            val currentTime = System.currentTimeMillis()
            val pastCalls = realm
                    .where(RecentCall::class.java)
                    .findAll()
                    .sort("date", Sort.DESCENDING)
            // Maps each phone number to the entry its calls stack onto; a contact's entry is
            // stored under every one of the contact's numbers.
            val recentCallEntriesMap = mutableMapOf<String, RecentCallEntry>()
            for (recentCall in pastCalls) {
                val phoneNumber = recentCall.getPhoneNumber()
                val existingEntry = recentCallEntriesMap[phoneNumber]
                // Calls come newest first, so the first call for a number creates the entry with
                // its details and each later one only raises the stack count: A at 10, B at 9 and
                // A at 8, with A and B in one contact, give one entry from A at 10 with count 3.
                if (existingEntry != null) {
                    existingEntry.setRecentCallsStackNumber(existingEntry.getRecentCallsStackNumber() + 1)
                    continue
                }
                val entry = realm.createObject(RecentCallEntry::class.java)

                val phoneObject = realm.where(Phone::class.java).equalTo("number", recentCall.getPhoneNumber()).findFirst()

                // Without a matching contact, the entry shows the SIP display name when one is set
                // and the display number otherwise.
                if (phoneObject == null || phoneObject.contact == null) {
                    val sipDisplayName = recentCall.getSipDisplayName()
                    entry.setDisplayName(if (!TextUtils.isEmpty(sipDisplayName)) sipDisplayName
                    else recentCall.getDisplayNumber())
                } else {
                    val contact = phoneObject.contact!!
                    entry.setDisplayName(contact.displayName)
                    entry.setPhoto(contact.thumbPhotoUri)
                    entry.setAssociatedContact(contact)
                    for (phone in contact.phones.orEmpty()) {
                        recentCallEntriesMap[phone.number ?: ""] = entry
                    }

                }
                entry.setLastCallType(recentCall.getType())
                entry.setLastCallHadVideo(recentCall.getHadVideo())
                entry.setLastCallSipDisplayName(recentCall.getSipDisplayName())
                entry.setLastCalledNumber(recentCall.getPhoneNumber())
                entry.setLastCalledDisplayNumber(recentCall.getDisplayNumber())
                entry.setRecentCallsStackNumber(1)
                entry.setLastCallDate(recentCall.getDate())
                // Entries made in this run carry currentTime, so the delete below removes only
                // entries left from earlier runs.
                entry.setTimestamp(currentTime)
                recentCallEntriesMap[phoneNumber!!] = entry
            }
            realm.where(RecentCallEntry::class.java)
                    .lessThan("timestamp", currentTime)
                    .findAll()
                    .deleteAllFromRealm()
        }
    }

    /**
     * Changing type 2 to 3 keeps these calls within the MISSED filter. syncRecentCalls runs once
     * this transaction has committed, rather than inside it.
     */
    fun allMissedToSeenStatus() {
        RealmDispatcher.getRealmInstance().executeTransactionAsync({ realm ->
            val results = realm.where(RecentCall::class.java)
                    .equalTo("type", 2)
                    .findAll()
            for (r in results) {
                r.setType(3)
            }
        }, Realm.Transaction.OnSuccess {
            syncRecentCalls()
        })
    }


    fun deleteRecordingFromCall(recording: String?) {
        // Only the first call whose recordingPath contains this string has its path cleared.
        RealmDispatcher.getRealmInstance().executeTransactionAsync { realm ->
            val c: RecentCall? = realm.where(RecentCall::class.java).contains("recordingPath", recording).findFirst()
            if (c != null) {
                c.setRecordingPath(null)
            }
        }
    }
}
