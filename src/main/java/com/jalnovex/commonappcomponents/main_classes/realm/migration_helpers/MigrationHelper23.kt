/*
 * Adds a required long forwardFromUserID field to Message; existing Message rows start with 0.
 */
package com.jalnovex.commonappcomponents.main_classes.realm.migration_helpers

import io.realm.DynamicRealm
import io.realm.FieldAttribute

class MigrationHelper23: MigrationHelper() {
    override fun onUpgrade(realm: DynamicRealm?) {
        // Throws rather than skipping when Message is missing from the schema.
        val messageSchema = realm!!.schema["Message"]!!

        messageSchema.addField(
            "forwardFromUserID",
            Long::class.javaPrimitiveType!!,
            FieldAttribute.REQUIRED
        )
    }
}
