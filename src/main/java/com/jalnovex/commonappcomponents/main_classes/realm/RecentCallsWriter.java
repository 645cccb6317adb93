/*
 * Saves a finished call as a recent-call record and removes records more than a month old, both in
 * one asynchronous Realm transaction on the dispatcher's instance.
 */
package com.jalnovex.commonappcomponents.main_classes.realm;

import com.jalnovex.commonappcomponents.main_classes.model.CallModel;
import com.jalnovex.commonappcomponents.main_classes.model.RecentCall;
import com.jalnovex.commonappcomponents.main_classes.realm.dispatcher.RealmDispatcher;

import io.realm.Realm;
import io.realm.RealmResults;

import org.joda.time.DateTime;

public class RecentCallsWriter {
    public RecentCallsWriter() {

    }

    public void saveRecentCall(final CallModel newCall) {
        RealmDispatcher.getRealmInstance().executeTransactionAsync(realm -> {
            // The cutoff is one month before the moment the transaction runs, compared against
            // each record's stored start time.
            RealmResults<RecentCall> oldCalls = realm.where(RecentCall.class)
                    .lessThan("date", new DateTime().minusMonths(1).getMillis())
                    .findAll();

            RecentCall recentCall = realm.createObject(RecentCall.class);
            recentCall.setDisplayNumber(newCall.getDisplayNumber());
            recentCall.setDate(newCall.getStartTime());
            // Duration counts from when speaking started to when the call ended, so 1000 and 61000
            // give 60000. A zero speak-start time, meaning talk never began, gives a duration of
            // 0.
            recentCall.setDuration((newCall.getStartSpeakTime() != 0) ?
                    newCall.getEndTime() - newCall.getStartSpeakTime() : 0);
            recentCall.setType(newCall.getType());
            recentCall.setRecordingPath(newCall.getRecordingPath());
            recentCall.setPhoneNumber(newCall.getNumber());
            recentCall.setSipDisplayName(newCall.getSipDisplayName());
            recentCall.setHadVideo(newCall.getWasVideoTransmitting());
            oldCalls.deleteAllFromRealm();
        });
    }
}
