/*
 * Replaces the stored synced contacts with a new batch and reads them back from Realm, through one
 * lazily created shared instance.
 */
package com.jalnovex.commonappcomponents.main_classes.realm;

import com.jalnovex.commonappcomponents.main_classes.model.SyncedContact;
import com.jalnovex.commonappcomponents.main_classes.realm.dispatcher.RealmDispatcher;
import com.jalnovex.commonappcomponents.main_classes.utils.EmptyCallback;

import io.realm.Realm;
import io.realm.RealmResults;

public class SyncedContactsRealm {
    private static SyncedContactsRealm sInstance;

    public static SyncedContactsRealm getInstance(){
        if (sInstance == null)
            sInstance = new SyncedContactsRealm();
        return sInstance;
    }

    private SyncedContactsRealm() {
    }

    /**
     * Runs asynchronously. The callback may be null, and it runs only after the transaction
     * succeeds.
     */
    public void updateSyncedContacts(final SyncedContact[] syncedContacts, EmptyCallback callback) {
        RealmDispatcher.getRealmInstance().executeTransactionAsync(realm -> {
            // Every contact in the batch gets this same stamp, and it is written onto the caller's
            // objects. Any earlier-stamped record is then deleted, so only this batch remains. An
            // empty array therefore clears all stored contacts.
            long timestamp = System.currentTimeMillis();
            for (SyncedContact syncedContact : syncedContacts) {
                syncedContact.timestamp = timestamp;
                realm.insert(syncedContact);
            }
            RealmResults<SyncedContact> oldContacts = realm.where(SyncedContact.class)
                    .lessThan("timestamp", timestamp)
                    .findAll();
            oldContacts.deleteAllFromRealm();
        }, () -> {
            if (callback != null)
                callback.call();
        });
    }

    public RealmResults<SyncedContact> getSyncedContacts() {
        return getSyncedContacts(RealmDispatcher.getRealmInstance());
    }

    /**
     * Lets a caller that already holds a Realm, such as inside a transaction, query on that
     * instance.
     */
    public RealmResults<SyncedContact> getSyncedContacts(Realm realm) {
        return realm.where(SyncedContact.class).findAll();
    }
}
