/*
 * Schema step 18 to 19 links ContactsBookItem to the User class created in step 18 and adds a
 * nullable remotePhotoUrl String, so existing contacts start with no user and null.
 */
package com.jalnovex.commonappcomponents.main_classes.realm.migration_helpers;

import io.realm.DynamicRealm;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class MigrationHelper19 extends MigrationHelper {
    @Override
    public void onUpgrade(DynamicRealm realm) {
        final RealmSchema schema = realm.getSchema();
        final RealmObjectSchema contactsBookItemSchema = schema.get("ContactsBookItem");
        contactsBookItemSchema.addRealmObjectField("associatedUser", schema.get("User"));
        contactsBookItemSchema.addField("remotePhotoUrl", String.class);
    }
}
