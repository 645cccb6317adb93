/*
 * Schema step 5 to 6 links ContactsBookItem to ChatUser from step 3, and step 17 removes this link
 * again.
 */
package com.jalnovex.commonappcomponents.main_classes.realm.migration_helpers;

import io.realm.DynamicRealm;
import io.realm.RealmSchema;

public class MigrationHelper6 extends MigrationHelper {
    @Override
    public void onUpgrade(DynamicRealm realm) {
        RealmSchema schema = realm.getSchema();
        schema.get("ContactsBookItem").addRealmObjectField("associatedChatUser", schema.get("ChatUser"));
    }
}
