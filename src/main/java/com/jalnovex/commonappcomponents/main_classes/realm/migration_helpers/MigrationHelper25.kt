/*
 * Extends Source with a required long taskDeadline and two nullable String fields, description and
 * taskStatus.
 */
package com.jalnovex.commonappcomponents.main_classes.realm.migration_helpers

import io.realm.DynamicRealm
import io.realm.FieldAttribute

class MigrationHelper25: MigrationHelper() {
    override fun onUpgrade(realm: DynamicRealm?) {
        val sourceSchema = realm!!.schema["Source"]!!

        sourceSchema.addField(
            "taskDeadline",
            Long::class.javaPrimitiveType!!,
            FieldAttribute.REQUIRED
        )
        // Without FieldAttribute.REQUIRED these String fields accept null, which is what existing
        // Source rows receive.
        sourceSchema.addField(
            "description",
            String::class.java
        )
        sourceSchema.addField(
            "taskStatus",
            String::class.java
        )
    }
}
