// Stands in for Realm (io.realm): the configuration of a store of the in-memory replacement.
package io.realm

/**
 * Only the store name, schema version, migration and the two UI-thread permissions can be set
 * here; the builder's defaults and argument checks match Realm's.
 */
class RealmConfiguration private constructor(
    val realmFileName: String,
    val schemaVersion: Long,
    val migration: RealmMigration?,
    val allowWritesOnUiThread: Boolean,
    val allowQueriesOnUiThread: Boolean
) {
    class Builder {
        private var name = "default.realm"
        private var schemaVersion = 0L
        private var migration: RealmMigration? = null
        private var allowWritesOnUiThread = false
        private var allowQueriesOnUiThread = true

        init {
            checkNotNull(Realm.applicationContext) { "Call `Realm.init(Context)` before creating a RealmConfiguration" }
        }

        fun name(filename: String) = apply { require(filename.isNotEmpty()) { "A non-empty filename must be provided" }; name = filename }
        fun schemaVersion(schemaVersion: Long) = apply { require(schemaVersion >= 0) { "Realm schema version numbers must be 0 (zero) or higher." }; this.schemaVersion = schemaVersion }
        fun migration(migration: RealmMigration) = apply { this.migration = migration }
        fun allowWritesOnUiThread(allow: Boolean) = apply { allowWritesOnUiThread = allow }
        fun allowQueriesOnUiThread(allow: Boolean) = apply { allowQueriesOnUiThread = allow }
        fun build() = RealmConfiguration(name, schemaVersion, migration, allowWritesOnUiThread, allowQueriesOnUiThread)
    }
}
