/*
 * Schema step 11 to 12 creates the SyncedContact class with nullable contact and login strings and
 * a non-null long timestamp. It has no primary key, so duplicate rows are allowed.
 */
package com.jalnovex.commonappcomponents.main_classes.realm.migration_helpers;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class MigrationHelper12 extends MigrationHelper {
    @Override
    public void onUpgrade(DynamicRealm realm) {
        RealmSchema schema = realm.getSchema();

        RealmObjectSchema schemaContact = schema.create("SyncedContact");

        schemaContact.addField("contact", String.class);
        schemaContact.addField("login", String.class);
        schemaContact.addField("timestamp", long.class, FieldAttribute.REQUIRED);
    }
}
