/*
 * Adds a required int lastUnreadCountIncrements field to Source, set to 0 for existing rows.
 */
package com.jalnovex.commonappcomponents.main_classes.realm.migration_helpers

import io.realm.DynamicRealm
import io.realm.FieldAttribute

class MigrationHelper30: MigrationHelper() {
    override fun onUpgrade(realm: DynamicRealm?) {
        // Fails the upgrade through !! when Source is not defined.
        val sourceSchema = realm!!.schema["Source"]!!

        sourceSchema.addField(
            "lastUnreadCountIncrements",
            Int::class.javaPrimitiveType!!,
            FieldAttribute.REQUIRED
        )
    }
}
