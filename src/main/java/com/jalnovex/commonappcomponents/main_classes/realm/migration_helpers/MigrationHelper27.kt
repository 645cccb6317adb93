/*
 * Adds a nullable String contentLowercase field to Message; existing messages hold null in it
 * until written.
 */
package com.jalnovex.commonappcomponents.main_classes.realm.migration_helpers

import io.realm.DynamicRealm

class MigrationHelper27: MigrationHelper() {
    override fun onUpgrade(realm: DynamicRealm?) {
        val messageSchema = realm!!.schema["Message"]!!

        messageSchema.addField(
            "contentLowercase",
            String::class.java
        )
    }
}
