/*
 * Schema step 9 to 10 adds a nullable String searchTags column to ChatConversation, and existing
 * rows receive it as null.
 */
package com.jalnovex.commonappcomponents.main_classes.realm.migration_helpers;

import io.realm.DynamicRealm;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class MigrationHelper10 extends MigrationHelper {
    @Override
    public void onUpgrade(DynamicRealm realm) {
        RealmSchema schema = realm.getSchema();
        RealmObjectSchema conversationSchema = schema.get("ChatConversation");
        conversationSchema.addField("searchTags", String.class);
    }
}
