/*
 * Schema step 2 to 3 creates five chat classes, CDNResource, ChatUser, ChatMessage,
 * ConversationMember and ChatConversation, each one only after the classes it links to.
 * ChatConversation comes last and ties them together through its avatar, lastMessage and members
 * links, and ChatUser also links to the existing ContactsBookItem.
 */
package com.jalnovex.commonappcomponents.main_classes.realm.migration_helpers;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class MigrationHelper3 extends MigrationHelper {
    @Override
    public void onUpgrade(DynamicRealm realm) {
        RealmSchema schema = realm.getSchema();

        // Keyed by the resource String, and used by ChatUser and ChatConversation as an avatar and
        // by ChatMessage as an attachment list.
        RealmObjectSchema CDNResourceSchema = schema.create("CDNResource")
                .addField("resource", String.class, FieldAttribute.PRIMARY_KEY)
                .addField("timestamp", long.class, FieldAttribute.REQUIRED)
                .addField("localUrl", String.class)
                .addField("url", String.class);

        RealmObjectSchema ContactsBookItemSchema = schema.get("ContactsBookItem");

        // Keyed by apiId, where the REQUIRED flag adds nothing because a primitive long is never
        // null.
        RealmObjectSchema ChatUserSchema = schema.create("ChatUser")
                .addField("apiId", long.class, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                .addField("dispName", String.class)
                .addField("userName", String.class)
                .addField("foreignId", long.class, FieldAttribute.REQUIRED)
                .addField("sipNumber", String.class)
                .addRealmObjectField("avatar", CDNResourceSchema)
                .addField("timestamp", long.class, FieldAttribute.REQUIRED)
                .addRealmObjectField("associatedContact", ContactsBookItemSchema);

        // Keyed by the localId String while the numeric id is an ordinary column, so two rows may
        // share an id. user and conversation are plain long values, not links.
        RealmObjectSchema ChatMessageSchema = schema.create("ChatMessage")
                .addField("localId", String.class, FieldAttribute.PRIMARY_KEY)
                .addField("id", long.class, FieldAttribute.REQUIRED)
                .addField("user", long.class, FieldAttribute.REQUIRED)
                .addField("conversation", long.class, FieldAttribute.REQUIRED)
                .addField("content", String.class)
                .addField("dateCreated", long.class, FieldAttribute.REQUIRED)
                .addField("dateUpdated", long.class, FieldAttribute.REQUIRED)
                .addField("read", boolean.class, FieldAttribute.REQUIRED)
                .addField("timestamp", long.class, FieldAttribute.REQUIRED)
                .addRealmListField("attachments", CDNResourceSchema);

        // Keyed by the memberId String, and the only class in this step that links to a ChatUser.
        RealmObjectSchema ConversationMemberSchema = schema.create("ConversationMember")
                .addField("memberId", String.class, FieldAttribute.PRIMARY_KEY)
                .addField("status", String.class)
                .addField("rank", String.class)
                .addField("userId", long.class, FieldAttribute.REQUIRED)
                .addField("conversation", long.class, FieldAttribute.REQUIRED)
                .addField("timestamp", long.class, FieldAttribute.REQUIRED)
                .addRealmObjectField("user", ChatUserSchema);

        // Not kept in a variable because nothing in this step links to it, and unread is stored as
        // a non-null long.
        schema.create("ChatConversation")
                .addField("id", long.class, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                .addField("dateCreated", long.class, FieldAttribute.REQUIRED)
                .addField("dateUpdated", long.class, FieldAttribute.REQUIRED)
                .addField("title", String.class)
                .addField("unread", long.class, FieldAttribute.REQUIRED)
                .addField("timestamp", long.class, FieldAttribute.REQUIRED)
                .addRealmObjectField("avatar", CDNResourceSchema)
                .addRealmObjectField("lastMessage", ChatMessageSchema)
                .addRealmListField("members", ConversationMemberSchema);
    }
}
