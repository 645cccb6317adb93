/*
 * Adds a required long smsId field to Message; messages stored before the upgrade get 0.
 */
package com.jalnovex.commonappcomponents.main_classes.realm.migration_helpers

import io.realm.DynamicRealm
import io.realm.FieldAttribute

class MigrationHelper29: MigrationHelper() {
    override fun onUpgrade(realm: DynamicRealm?) {
        // Throws if Message is missing from the schema.
        val messageSchema = realm!!.schema["Message"]!!

        messageSchema.addField(
            "smsId",
            Long::class.javaPrimitiveType!!,
            FieldAttribute.REQUIRED
        )
    }
}
