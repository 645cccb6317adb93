/*
 * Schema step 4 to 5 adds required booleans, isZvonilkaNumber on Phone and hasZvonilkaNumber on
 * ContactsBookItem, both classes from step 1, and every existing row starts at false.
 */
package com.jalnovex.commonappcomponents.main_classes.realm.migration_helpers;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmSchema;

public class MigrationHelper5 extends MigrationHelper {
    @Override
    public void onUpgrade(DynamicRealm realm) {
        RealmSchema schema = realm.getSchema();

        schema.get("Phone")
                .addField("isZvonilkaNumber", boolean.class, FieldAttribute.REQUIRED);
        schema.get("ContactsBookItem")
                .addField("hasZvonilkaNumber", boolean.class, FieldAttribute.REQUIRED);
    }
}
