/*
 * Adds to SourceSettings a required long autoDeleteMessagesActivatorID and a required int
 * autoDeleteMessagesDelay; both start at 0 in stored rows.
 */
package com.jalnovex.commonappcomponents.main_classes.realm.migration_helpers

import io.realm.DynamicRealm
import io.realm.FieldAttribute

class MigrationHelper26: MigrationHelper() {
    override fun onUpgrade(realm: DynamicRealm?) {
        val sourceSettingsSchema = realm!!.schema["SourceSettings"]!!

        sourceSettingsSchema.addField(
            "autoDeleteMessagesActivatorID",
            Long::class.javaPrimitiveType!!,
            FieldAttribute.REQUIRED
        )
        // Int::class.javaPrimitiveType gives Java int, so this column is 32-bit, unlike the long
        // field above.
        sourceSettingsSchema.addField(
            "autoDeleteMessagesDelay",
            Int::class.javaPrimitiveType!!,
            FieldAttribute.REQUIRED
        )
    }
}
