/*
 * Upgrades the Message class by adding two required primitive long fields; Message rows already
 * stored receive 0 for each.
 */
package com.jalnovex.commonappcomponents.main_classes.realm.migration_helpers

import io.realm.DynamicRealm
import io.realm.FieldAttribute

class MigrationHelper22: MigrationHelper() {
    override fun onUpgrade(realm: DynamicRealm?) {
        // Both !! throw if the realm or the Message class is absent, which aborts the upgrade.
        val messageSchema = realm!!.schema["Message"]!!

        messageSchema.addField(
            "forwardFromMessageID",
            Long::class.javaPrimitiveType!!,
            FieldAttribute.REQUIRED
        )
        messageSchema.addField(
            "forwardFromSourceID",
            Long::class.javaPrimitiveType!!,
            FieldAttribute.REQUIRED
        )
    }
}
