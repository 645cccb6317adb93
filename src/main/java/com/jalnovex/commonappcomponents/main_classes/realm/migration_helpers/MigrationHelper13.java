/*
 * Schema step 12 to 13 adds nullable String columns, sipDisplayName to RecentCall and
 * lastCallSipDisplayName to RecentCallEntry. Both classes must already exist, because schema.get
 * finds no class otherwise.
 */
package com.jalnovex.commonappcomponents.main_classes.realm.migration_helpers;

import io.realm.DynamicRealm;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class MigrationHelper13 extends MigrationHelper {
    @Override
    public void onUpgrade(DynamicRealm realm) {
        final RealmSchema schema = realm.getSchema();

        final RealmObjectSchema recentCallSchema = schema.get("RecentCall");
        recentCallSchema.addField("sipDisplayName", String.class);

        final RealmObjectSchema recentCallEntrySchema = schema.get("RecentCallEntry");
        recentCallEntrySchema.addField("lastCallSipDisplayName", String.class);
    }
}
