/*
 * Creates a new DownloadEntry class keyed by url, with a required long downloadTime.
 */
package com.jalnovex.commonappcomponents.main_classes.realm.migration_helpers

import io.realm.DynamicRealm
import io.realm.FieldAttribute

class MigrationHelper28: MigrationHelper() {
    override fun onUpgrade(realm: DynamicRealm?) {
        // schema.create throws if a DownloadEntry class already exists.
        realm!!.schema.create("DownloadEntry").also {
            // As the primary key, url must be unique across DownloadEntry objects.
            it.addField(
                "url",
                String::class.java,
                FieldAttribute.PRIMARY_KEY
            )
            it.addField(
                "downloadTime",
                Long::class.javaPrimitiveType!!,
                FieldAttribute.REQUIRED
            )
        }
    }
}
