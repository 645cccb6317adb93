/*
 * Schema step 1 to 2 reshapes RecentCall and creates RecentCallEntry, which links to a
 * ContactsBookItem.
 */
package com.jalnovex.commonappcomponents.main_classes.realm.migration_helpers;

import com.jalnovex.commonappcomponents.main_classes.utils.Logger;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class MigrationHelper2 extends MigrationHelper {
    @Override
    public void onUpgrade(DynamicRealm realm) {
        Logger.d("MigrationHelper2", "migrating from 1 to 2");
        RealmSchema schema = realm.getSchema();

        // displayName and photo are removed from RecentCall, and the new displayNumber column must
        // be added before transform runs, because the function writes into it.
        schema.get("RecentCall")
                .removeField("displayName")
                .removeField("photo")
                .addField("displayNumber", String.class)
                .transform(new RealmObjectSchema.Function() {
                    @Override
                    public void apply(DynamicRealmObject obj) {
                        // Runs once for each existing RecentCall row and seeds displayNumber with
                        // that row's phoneNumber, so a row holding some string in phoneNumber gets
                        // that same string as its displayNumber.
                        obj.set("displayNumber", obj.getString("phoneNumber"));
                    }
                });

        RealmObjectSchema ContactsBookItemSchema = schema.get("ContactsBookItem");

        // Non-null ints and longs hold the call type, date, stack count and timestamp, while the
        // four Strings may be null.
        schema.create("RecentCallEntry")
                .addField("displayName", String.class)
                .addField("photo", String.class)
                .addField("lastCalledNumber", String.class)
                .addField("lastCalledDisplayNumber", String.class)
                .addField("lastCallType", int.class, FieldAttribute.REQUIRED)
                .addField("lastCallDate", long.class, FieldAttribute.REQUIRED)
                .addField("recentCallsStackNumber", int.class, FieldAttribute.REQUIRED)
                .addField("timestamp", long.class, FieldAttribute.REQUIRED)
                .addRealmObjectField("associatedContact", ContactsBookItemSchema);
    }
}
