/*
 * Schema step 15 to 16 adds a nullable recordingPath String to RecentCall and a required
 * recordingIsPresent boolean to RecentCallEntry, which existing entries receive as false.
 */
package com.jalnovex.commonappcomponents.main_classes.realm.migration_helpers;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class MigrationHelper16 extends MigrationHelper {
    @Override
    public void onUpgrade(DynamicRealm realm) {
        final RealmSchema schema = realm.getSchema();

        final RealmObjectSchema recentCallSchema = schema.get("RecentCall");
        recentCallSchema.addField("recordingPath", String.class);

        final RealmObjectSchema recentCallEntrySchema = schema.get("RecentCallEntry");
        recentCallEntrySchema.addField("recordingIsPresent", boolean.class, FieldAttribute.REQUIRED);
    }
}
