/*
 * Schema step 17 to 18 creates six linked classes, Invite, Resource, SourceMember, Message, User
 * and Source, in an order where every class exists before a link points at it. Message, User and
 * Source hold links and lists to the others, and User also links to ContactsBookItem from step 1.
 * The link from Invite to User closes a cycle, so it is added last.
 */
package com.jalnovex.commonappcomponents.main_classes.realm.migration_helpers;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class MigrationHelper18 extends MigrationHelper {
    @Override
    public void onUpgrade(DynamicRealm realm) {
        final RealmSchema schema = realm.getSchema();

        // Keyed by a long id, and the REQUIRED flag on the other long columns changes nothing for
        // primitives, while sourceType and status may be null.
        final RealmObjectSchema inviteSchema = schema.create("Invite");
        inviteSchema.addField("id", long.class, FieldAttribute.PRIMARY_KEY);
        inviteSchema.addField("fromUser", long.class, FieldAttribute.REQUIRED);
        inviteSchema.addField("toUser", long.class, FieldAttribute.REQUIRED);
        inviteSchema.addField("sourceID", long.class, FieldAttribute.REQUIRED);
        inviteSchema.addField("sourceType", String.class);
        inviteSchema.addField("status", String.class);
        inviteSchema.addField("insertTime", long.class, FieldAttribute.REQUIRED);
        inviteSchema.addField("timestamp", long.class, FieldAttribute.REQUIRED);

        // Resource is keyed by its publicUrl String rather than a numeric id, so two resources
        // with the same URL cannot coexist.
        final RealmObjectSchema resourceSchema = schema.create("Resource");
        resourceSchema.addField("path", String.class);
        resourceSchema.addField("name", String.class);
        resourceSchema.addField("originalName", String.class);
        resourceSchema.addField("publicUrl", String.class, FieldAttribute.PRIMARY_KEY);
        resourceSchema.addField("size", long.class, FieldAttribute.REQUIRED);
        resourceSchema.addField("encoding", String.class);
        resourceSchema.addField("mimeType", String.class);

        // SourceMember has no link to User or Source and carries userID and lastReadMessageID as
        // plain long values.
        final RealmObjectSchema sourceMemberSchema = schema.create("SourceMember");
        sourceMemberSchema.addField("id", long.class, FieldAttribute.PRIMARY_KEY);
        sourceMemberSchema.addField("userID", long.class, FieldAttribute.REQUIRED);
        sourceMemberSchema.addField("sourceType", String.class);
        sourceMemberSchema.addField("role", String.class);
        sourceMemberSchema.addField("joinStatus", String.class);
        sourceMemberSchema.addField("lastReadMessageID", long.class, FieldAttribute.REQUIRED);
        sourceMemberSchema.addField("insertTime", long.class, FieldAttribute.REQUIRED);
        sourceMemberSchema.addField("timestamp", long.class, FieldAttribute.REQUIRED);

        // Message refers to its author and source by the long ids userID and sourceID, but holds
        // its resources as a real list of Resource rows.
        final RealmObjectSchema messageSchema = schema.create("Message");
        messageSchema.addField("id", long.class, FieldAttribute.PRIMARY_KEY);
        messageSchema.addField("type", String.class);
        messageSchema.addField("userID", long.class, FieldAttribute.REQUIRED);
        messageSchema.addField("sourceID", long.class, FieldAttribute.REQUIRED);
        messageSchema.addField("sourceType", String.class);
        messageSchema.addField("content", String.class);
        messageSchema.addField("readersAmount", int.class, FieldAttribute.REQUIRED);
        messageSchema.addRealmListField("resources", resourceSchema);
        messageSchema.addField("insertTime", long.class, FieldAttribute.REQUIRED);
        messageSchema.addField("requestID", String.class);
        messageSchema.addField("timestamp", long.class, FieldAttribute.REQUIRED);

        // Fetched from step 1 so that User can link to it below.
        final RealmObjectSchema contactsBookItemSchema = schema.get("ContactsBookItem");

        final RealmObjectSchema userSchema = schema.create("User");
        userSchema.addField("id", long.class, FieldAttribute.PRIMARY_KEY);
        userSchema.addField("username", String.class);
        userSchema.addField("externalLogin", String.class);
        userSchema.addField("role", String.class);
        userSchema.addField("isOnline", boolean.class, FieldAttribute.REQUIRED);
        userSchema.addRealmObjectField("avatar", resourceSchema);
        userSchema.addField("insertTime", long.class, FieldAttribute.REQUIRED);
        userSchema.addField("updateTime", long.class, FieldAttribute.REQUIRED);
        // Links a User to an existing contact, and the reverse link from ContactsBookItem to User
        // comes only in step 19.
        userSchema.addRealmObjectField("associatedContact", contactsBookItemSchema);
        userSchema.addField("token", String.class);
        userSchema.addRealmListField("invites", inviteSchema);


        // Created last among these, since its lists and links need Message, User and SourceMember
        // to exist.
        final RealmObjectSchema sourceSchema = schema.create("Source");
        sourceSchema.addField("id", long.class, FieldAttribute.PRIMARY_KEY);
        sourceSchema.addField("type", String.class);
        sourceSchema.addField("insertTime", long.class, FieldAttribute.REQUIRED);
        sourceSchema.addField("lastUpdateTime", long.class, FieldAttribute.REQUIRED);
        sourceSchema.addRealmListField("messages", messageSchema);
        sourceSchema.addRealmListField("users", userSchema);
        sourceSchema.addRealmObjectField("firstUser", userSchema);
        sourceSchema.addRealmObjectField("member", sourceMemberSchema);
        // Declared without REQUIRED, yet as a primitive long it is still non-null.
        sourceSchema.addField("interlocutorID", long.class);
        sourceSchema.addField("membersAmount", int.class, FieldAttribute.REQUIRED);
        sourceSchema.addField("name", String.class);
        sourceSchema.addField("lastDisplayName", String.class);
        sourceSchema.addField("lastDisplayNameLowercased", String.class);
        sourceSchema.addField("lastUnreadCount", int.class, FieldAttribute.REQUIRED);
        sourceSchema.addField("isMyUserAdmin", boolean.class, FieldAttribute.REQUIRED);
        sourceSchema.addField("timestamp", long.class, FieldAttribute.REQUIRED);

        // Added once the User class exists, completing the cycle in which a User lists Invites and
        // each Invite links back to a User.
        inviteSchema.addRealmObjectField("user", userSchema);
    }
}
