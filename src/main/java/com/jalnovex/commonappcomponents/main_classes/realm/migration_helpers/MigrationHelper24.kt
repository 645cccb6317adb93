/*
 * Adds a required long timestamp to SourceSettings; rows stored before the upgrade get 0.
 */
package com.jalnovex.commonappcomponents.main_classes.realm.migration_helpers

import io.realm.DynamicRealm
import io.realm.FieldAttribute

class MigrationHelper24: MigrationHelper() {
    override fun onUpgrade(realm: DynamicRealm?) {
        // With ?., nothing happens when SourceSettings is absent from the schema, rather than
        // throwing.
        realm!!.schema["SourceSettings"]?.addField(
            "timestamp",
            Long::class.javaPrimitiveType!!,
            FieldAttribute.REQUIRED
        )
    }
}
