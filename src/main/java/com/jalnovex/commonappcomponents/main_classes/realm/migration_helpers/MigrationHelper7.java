/*
 * Schema step 6 to 7 adds a nullable sipNumber String to ContactsBookItem, and existing contacts
 * start with null.
 */
package com.jalnovex.commonappcomponents.main_classes.realm.migration_helpers;

import io.realm.DynamicRealm;
import io.realm.RealmSchema;

public class MigrationHelper7 extends MigrationHelper {
    @Override
    public void onUpgrade(DynamicRealm realm) {
        RealmSchema schema = realm.getSchema();

        schema.get("ContactsBookItem").addField("sipNumber", String.class);
    }
}
