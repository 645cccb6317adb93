/*
 * Schema step 13 to 14 adds a nullable String t9SearchString column to ContactsBookItem, which
 * step 1 created, and existing contacts start with null.
 */
package com.jalnovex.commonappcomponents.main_classes.realm.migration_helpers;

import io.realm.DynamicRealm;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class MigrationHelper14 extends MigrationHelper {
    @Override
    public void onUpgrade(DynamicRealm realm) {
        final RealmSchema schema = realm.getSchema();

        final RealmObjectSchema contactsBookItemSchema = schema.get("ContactsBookItem");
        contactsBookItemSchema.addField("t9SearchString", String.class);
    }
}
