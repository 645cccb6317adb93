/*
 * Writes chat resource records to Realm, either in a transaction of its own or inside a caller's
 * open transaction.
 */
package com.jalnovex.commonappcomponents.main_classes.realm;

import com.jalnovex.commonappcomponents.main_classes.model.chats.Resource;
import com.jalnovex.commonappcomponents.main_classes.realm.dispatcher.RealmDispatcher;

import io.realm.Realm;

public class ResourcesRealm {
    private static ResourcesRealm sInstance;

    public static ResourcesRealm getInstance(){
        if (sInstance == null)
            sInstance = new ResourcesRealm();
        return sInstance;
    }

    private ResourcesRealm() {
    }

    public void updateResource(Resource resource) {
        RealmDispatcher.getRealmInstance().executeTransaction(realm1 -> realm1.insertOrUpdate(resource));
    }

    /**
     * Must run inside a write transaction on the given realm. The locally saved URL is copied from
     * any existing record with the same publicUrl, so the update keeps it. Returns the managed
     * copy.
     */
    public Resource updateResource(Resource resource, Realm realm) {
        Resource oldResource = realm.where(Resource.class).equalTo("publicUrl", resource.publicUrl).findFirst();
        if (oldResource != null)
            resource.localUrl = oldResource.localUrl;
        return realm.copyToRealmOrUpdate(resource);
    }
}
