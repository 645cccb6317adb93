/*
 * Schema step 19 to 20 removes the five chat classes that step 3 created, together with their
 * data, and gives Resource from step 18 a nullable localUrl String column.
 */
package com.jalnovex.commonappcomponents.main_classes.realm.migration_helpers;

import io.realm.DynamicRealm;
import io.realm.RealmSchema;

public class MigrationHelper20 extends MigrationHelper {
    @Override
    public void onUpgrade(DynamicRealm realm) {
        final RealmSchema schema = realm.getSchema();

        schema.remove("ChatConversation");
        schema.remove("ConversationMember");
        schema.remove("ChatMessage");
        schema.remove("ChatUser");
        schema.remove("CDNResource");

        schema.get("Resource").addField("localUrl", String.class);
    }
}
