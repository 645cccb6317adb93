/*
 * Records downloaded URLs as DownloadEntry objects in Realm, each stamped with the time it was
 * added, and deletes them in batches or by URL. getEntriesOlderThanLatest finds every entry older
 * than the newest count ones. Every method gets its Realm from RealmDispatcher.getRealmInstance(),
 * and writes run synchronously in executeTransaction.
 */
package com.jalnovex.commonappcomponents.main_classes.realm

import com.jalnovex.commonappcomponents.main_classes.model.DownloadEntry
import com.jalnovex.commonappcomponents.main_classes.realm.dispatcher.RealmDispatcher
import io.realm.RealmResults
import io.realm.Sort
import io.realm.kotlin.where

object DownloadEntryRealm {
    fun addEntry(url: String) {
        RealmDispatcher.getRealmInstance().executeTransaction { realm ->
            val entry = DownloadEntry()
            entry.url = url
            entry.downloadTime = System.currentTimeMillis()
            realm.insertOrUpdate(entry)
        }
    }

    fun removeEntries(entries: Array<DownloadEntry>) {
        RealmDispatcher.getRealmInstance().executeTransaction {
            entries.forEach {
                it.deleteFromRealm()
            }
        }
    }

    fun removeEntryWithUrl(url: String) {
        val realm = RealmDispatcher.getRealmInstance()
        // The lookup runs outside the transaction, and only the first entry with this URL is
        // deleted.
        val entry: DownloadEntry? = realm.where<DownloadEntry>().equalTo("url", url).findFirst()
        if (entry != null) {
            realm.executeTransaction {
                entry.deleteFromRealm()
            }
        }
    }

    fun getEntriesOlderThanLatest(count: Int): RealmResults<DownloadEntry> {
        val realm = RealmDispatcher.getRealmInstance()
        val resultsInDescendingOrder = realm.where<DownloadEntry>().sort("downloadTime", Sort.DESCENDING).findAll()
        if (resultsInDescendingOrder.size == 0) {
            return resultsInDescendingOrder
        }
        // Stays -1 when there are fewer than count entries, so nothing matches
        var limitTime = -1L
        // The lambda reads limitTime when it is called rather than when it is made, so the
        // assignment below takes effect.
        val findAll = { ->
            realm.where<DownloadEntry>().lessThan("downloadTime", limitTime).findAll()
        }

        return if (resultsInDescendingOrder.size < count) findAll()
        else {
            // The count-th newest time is the cutoff and lessThan is strict, so entries sharing it
            // are kept: times 50, 40, 30, 20 with count 2 give cutoff 40 and return 30 and 20.
            limitTime = resultsInDescendingOrder[count - 1]!!.downloadTime
            findAll()
        }
    }
}
