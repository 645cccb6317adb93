/*
 * Queries and edits stored recent-call records through the Realm instance from RealmDispatcher,
 * using one lazily created shared instance. Lookups join equality conditions with OR. Removing
 * recordings deletes the audio files on disk and clears each stored path in one synchronous
 * transaction, but keeps the call entries themselves.
 */
package com.jalnovex.commonappcomponents.main_classes.realm;

import android.text.TextUtils;

import com.jalnovex.commonappcomponents.main_classes.model.RecentCall;
import com.jalnovex.commonappcomponents.main_classes.realm.dispatcher.RealmDispatcher;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;

public class RecentCallsRealm {
    private static RecentCallsRealm sInstance;


    public static RecentCallsRealm getInstance(){
        if (sInstance == null)
            sInstance = new RecentCallsRealm();
        return sInstance;
    }

    private RecentCallsRealm() {
    }

    /**
     * Each number becomes an OR-joined equality test, so {"a", "b"} gives phoneNumber == "a" OR
     * phoneNumber == "b". An empty array adds no condition, so every recent call is returned.
     */
    public RealmResults<RecentCall> getRecentCallsForNumbers(String[] numbers) {
        RealmQuery<RecentCall> query = RealmDispatcher.getRealmInstance().where(RecentCall.class);
        for (int i = 0; i < numbers.length ; i++) {
            if (i != 0) {
                query.or();
            }
            query.equalTo("phoneNumber", numbers[i]);
        }
        // Newest calls come first.
        return query.findAll().sort("date", Sort.DESCENDING);
    }

    public RealmResults<RecentCall> getRecentCallsWithRecordings(String phoneNumber) {
        RealmQuery<RecentCall> query = RealmDispatcher.getRealmInstance().where(RecentCall.class)
                .isNotNull("recordingPath");
        // This is a substring match, not an exact one. A null or empty number skips the filter, so
        // every call with a recording is returned.
        if (!TextUtils.isEmpty(phoneNumber))
            query = query.contains("phoneNumber", phoneNumber);
        return query.findAll();
    }

    public void deleteRecentCallRecordingsWithDates(Long [] dates) {
        // Without this guard the query would have no condition, so every call's recording would be
        // cleared.
        if (dates.length == 0)
            return;
        Realm realmInstance = RealmDispatcher.getRealmInstance();
        RealmQuery<RecentCall> where = realmInstance.where(RecentCall.class);
        for (int i = 0; i < dates.length; i++) {
            if (i > 0)
                where = where.or();
            where = where.equalTo("date", dates[i]);
        }
        RealmResults<RecentCall> results = where.findAll();
        realmInstance.executeTransaction(realm -> {
            for (RecentCall call : results) {
                String path = call.getRecordingPath();
                if (path != null) {
                    File file = new File(path);
                    file.delete();
                }
                // Once the path is cleared, the call drops out of getRecentCallsWithRecordings.
                call.setRecordingPath(null);
            }
        });
    }
}
