/*
 * Schema step 16 to 17 drops the associatedChatUser link that step 6 added to ContactsBookItem, so
 * no contact still points at ChatUser when step 20 removes that class.
 */
package com.jalnovex.commonappcomponents.main_classes.realm.migration_helpers;

import io.realm.DynamicRealm;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class MigrationHelper17 extends MigrationHelper {
    @Override
    public void onUpgrade(DynamicRealm realm) {
        final RealmSchema schema = realm.getSchema();

        final RealmObjectSchema contactsBookItemSchema = schema.get("ContactsBookItem");
        contactsBookItemSchema.removeField("associatedChatUser");
    }
}
