/*
 * Schema step 8 to 9 adds a nullable userSipNumber String to ConversationMember, which step 3
 * created, and existing members start with null.
 */
package com.jalnovex.commonappcomponents.main_classes.realm.migration_helpers;

import io.realm.DynamicRealm;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class MigrationHelper9 extends MigrationHelper {
    @Override
    public void onUpgrade(DynamicRealm realm) {
        RealmSchema schema = realm.getSchema();

        RealmObjectSchema conversationSchema = schema.get("ConversationMember");
        conversationSchema.addField("userSipNumber", String.class);

    }
}
