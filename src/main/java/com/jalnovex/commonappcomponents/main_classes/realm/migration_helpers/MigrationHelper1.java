/*
 * Schema step 0 to 1 creates the Phone and ContactsBookItem classes and links them both ways, with
 * each Phone pointing to its contact and each contact holding a list of its phones.
 */
package com.jalnovex.commonappcomponents.main_classes.realm.migration_helpers;

import com.jalnovex.commonappcomponents.main_classes.utils.Logger;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class MigrationHelper1 extends MigrationHelper {
    @Override
    public void onUpgrade(DynamicRealm realm) {
        Logger.d("MigrationHelper1", "migrating from 0 to 1");
        RealmSchema schema = realm.getSchema();

        // REQUIRED makes the String columns non-null, and the long and int columns are non-null
        // anyway because they are primitives.
        RealmObjectSchema PhoneSchema = schema.create("Phone")
                .addField("number", String.class, FieldAttribute.REQUIRED)
                .addField("displayNumber", String.class, FieldAttribute.REQUIRED)
                .addField("type", int.class, FieldAttribute.REQUIRED)
                .addField("timeStamp", long.class, FieldAttribute.REQUIRED);

        RealmObjectSchema ContactsBookItemSchema = schema.create("ContactsBookItem")
                .addField("nameFirstLetter", String.class, FieldAttribute.REQUIRED)
                .addField("displayName", String.class, FieldAttribute.REQUIRED)
                .addField("displayNameLowercase", String.class, FieldAttribute.REQUIRED)
                .addField("thumbPhotoUri", String.class, FieldAttribute.REQUIRED)
                .addField("displayPhotoUri", String.class, FieldAttribute.REQUIRED)
                .addField("contactId", long.class, FieldAttribute.REQUIRED)
                .addField("timeStamp", long.class, FieldAttribute.REQUIRED);

        // The links are added only after both classes exist, since each refers to the other's
        // schema.
        PhoneSchema.addRealmObjectField("contact", ContactsBookItemSchema);
        ContactsBookItemSchema.addRealmListField("phones", PhoneSchema);
    }
}
