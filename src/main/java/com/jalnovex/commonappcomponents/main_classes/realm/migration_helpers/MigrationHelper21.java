/*
 * Schema step 20 to 21 adds a nullable lastMessageContent String to Source, which step 18 created,
 * and existing rows start with null.
 */
package com.jalnovex.commonappcomponents.main_classes.realm.migration_helpers;

import io.realm.DynamicRealm;
import io.realm.RealmSchema;

public class MigrationHelper21 extends MigrationHelper {
    @Override
    public void onUpgrade(DynamicRealm realm) {
        final RealmSchema schema = realm.getSchema();
        schema.get("Source").addField("lastMessageContent", String.class);
    }
}
