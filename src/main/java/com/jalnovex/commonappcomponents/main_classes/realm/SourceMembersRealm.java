/*
 * Reads chat source members and updates a member's last-read message id in Realm, through one
 * lazily created shared instance.
 */
package com.jalnovex.commonappcomponents.main_classes.realm;

import com.jalnovex.commonappcomponents.main_classes.model.chats.SourceMember;
import com.jalnovex.commonappcomponents.main_classes.realm.dispatcher.RealmDispatcher;

import io.realm.Realm;
import io.realm.RealmResults;

public class SourceMembersRealm {
    private static SourceMembersRealm sInstance;
    public static SourceMembersRealm getInstance(){
        if (sInstance == null)
            sInstance = new SourceMembersRealm();
        return sInstance;
    }

    private SourceMembersRealm() {
    }

    /**
     * Runs synchronously. If no member has this id, nothing is written and no member is created.
     */
    public void updateLastReadMessageId(long userId, long lastReadMessged) {
        RealmDispatcher.getRealmInstance().executeTransaction(realm -> {
            SourceMember member = realm.where(SourceMember.class)
                    .equalTo("id", userId)
                    .findFirst();
            if (member != null)
                member.lastReadMessageID = lastReadMessged;
        });
    }

    /**
     * The results are live and belong to the dispatcher's Realm instance.
     */
    public RealmResults<SourceMember> getAllMembers() {
        return RealmDispatcher.getRealmInstance().where(SourceMember.class).findAll();
    }
}
