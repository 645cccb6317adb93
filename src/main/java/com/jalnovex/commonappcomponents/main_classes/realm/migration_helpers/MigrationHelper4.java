/*
 * Schema step 3 to 4 adds the nullable Strings displayTitle, photoUrl and initials and the
 * required booleans isMyUserJoined and isMyUserAdmin to ChatConversation. Existing conversations
 * start with null strings and false flags.
 */
package com.jalnovex.commonappcomponents.main_classes.realm.migration_helpers;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class MigrationHelper4 extends MigrationHelper {
    @Override
    public void onUpgrade(DynamicRealm realm) {
        RealmSchema schema = realm.getSchema();
        RealmObjectSchema conversationSchema = schema.get("ChatConversation");
        conversationSchema.addField("displayTitle", String.class)
                .addField("photoUrl", String.class)
                .addField("initials", String.class)
                .addField("isMyUserJoined", boolean.class, FieldAttribute.REQUIRED)
                .addField("isMyUserAdmin", boolean.class, FieldAttribute.REQUIRED);
    }
}
