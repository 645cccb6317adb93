// Stands in for Realm (io.realm), whose native library does not load on a desktop JVM: an in-memory
// object store with the members this app calls. One store per configuration name, shared by every
// thread; each thread gets its own counted instance, as with Realm.
package io.realm

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.Closeable
import java.util.concurrent.Executors

class Realm private constructor(internal val store: RealmStore, private val configuration: RealmConfiguration) : Closeable {
    private var references = 1

    var isClosed = false
        private set

    fun interface Transaction {
        fun execute(realm: Realm)

        fun interface OnSuccess {
            fun onSuccess()
        }
    }

    private fun checkOpen() = check(!isClosed) { "This Realm instance has already been closed, making it unusable." }

    private val onUiThread: Boolean get() = Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper()

    internal fun checkQuery() {
        checkOpen()
        check(configuration.allowQueriesOnUiThread || !onUiThread) { "Queries on the UI thread have been disabled." }
    }

    fun <E : RealmModel> where(clazz: Class<E>): RealmQuery<E> {
        checkOpen()
        return RealmQuery(this, clazz)
    }

    fun beginTransaction() {
        checkOpen()
        check(configuration.allowWritesOnUiThread || !onUiThread) { "Running transactions on the UI thread has been disabled." }
        store.begin()
    }

    fun commitTransaction() = store.commit()

    /** Ends the write without telling listeners; changes made stay (this store cannot roll back). */
    fun cancelTransaction() = store.cancel()

    val isInTransaction: Boolean get() = store.isInTransaction

    /** Runs the transaction and commits it, also when it throws (changes made cannot be rolled back). */
    fun executeTransaction(transaction: Transaction) {
        beginTransaction()
        try {
            transaction.execute(this)
        } finally {
            commitTransaction()
        }
    }

    /**
     * Runs the transaction later: on this thread's looper after the current message, or on a
     * background thread when this thread has none. onSuccess then runs on the calling looper.
     */
    fun executeTransactionAsync(transaction: Transaction) = executeTransactionAsync(transaction, null)

    fun executeTransactionAsync(transaction: Transaction, onSuccess: Transaction.OnSuccess?) {
        checkOpen()
        val looper = Looper.myLooper()
        val task = Runnable {
            val realm = getInstance(configuration)
            try {
                realm.executeTransaction(transaction)
            } finally {
                realm.close()
            }
            if (onSuccess != null) deliver(looper?.let { Handler(it) }) { onSuccess.onSuccess() }
        }
        if (looper != null) Handler(looper).post(task) else background.execute(task)
    }

    fun <E : RealmModel> createObject(clazz: Class<E>): E {
        store.requireWrite()
        val obj = clazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        store.put(obj as RealmObject, false)
        return obj
    }

    fun insert(obj: RealmModel) {
        store.put(obj as RealmObject, false)
    }

    fun insertOrUpdate(obj: RealmModel) {
        store.put(obj as RealmObject, true)
    }

    fun insertOrUpdate(objects: Collection<RealmModel>) {
        objects.forEach { store.put(it as RealmObject, true) }
    }

    /** Stores obj, or copies it onto the stored object with its primary key; returns the stored one. */
    @Suppress("UNCHECKED_CAST")
    fun <E : RealmModel> copyToRealmOrUpdate(obj: E): E = store.put(obj as RealmObject, true) as E

    override fun close() {
        if (isClosed) return
        if (--references > 0) return
        isClosed = true
        instances.get()?.remove(configuration.realmFileName)
        synchronized(stores) { store.openInstances-- }
    }

    companion object {
        internal var applicationContext: Context? = null
        private val stores = HashMap<String, RealmStore>()
        private val instances = ThreadLocal<HashMap<String, Realm>>()
        private val background = Executors.newSingleThreadExecutor { Thread(it, "realm-async").apply { isDaemon = true } }

        @JvmStatic
        fun init(context: Context) {
            applicationContext = context.applicationContext ?: context
        }

        /**
         * This thread's instance of the configuration's store. A store made at a lower schema
         * version is migrated first; a new store starts at the configuration's version.
         */
        @JvmStatic
        fun getInstance(configuration: RealmConfiguration): Realm {
            val cache = instances.get() ?: HashMap<String, Realm>().also { instances.set(it) }
            cache[configuration.realmFileName]?.let { it.references++; return it }
            val store = synchronized(stores) {
                stores.getOrPut(configuration.realmFileName) { RealmStore(configuration.realmFileName, configuration.schemaVersion) }
                    .also { it.openInstances++ }
            }
            try {
                store.read {
                    require(configuration.schemaVersion >= store.schemaVersion) {
                        "Provided schema version ${configuration.schemaVersion} is less than last set version ${store.schemaVersion}."
                    }
                    if (configuration.schemaVersion > store.schemaVersion) {
                        val migration = checkNotNull(configuration.migration) {
                            "Migration is required due to schema version ${store.schemaVersion} -> ${configuration.schemaVersion}"
                        }
                        store.migrate { migration.migrate(DynamicRealm(store), store.schemaVersion, configuration.schemaVersion) }
                        store.schemaVersion = configuration.schemaVersion
                    }
                }
            } catch (e: RuntimeException) {
                synchronized(stores) { store.openInstances-- }
                throw e
            }
            return Realm(store, configuration).also { cache[configuration.realmFileName] = it }
        }

        /** Drops the store and everything in it. Every instance of it must be closed first. */
        @JvmStatic
        fun deleteRealm(configuration: RealmConfiguration): Boolean = synchronized(stores) {
            val store = stores[configuration.realmFileName] ?: return false
            check(store.openInstances == 0) { "It's not allowed to delete the file associated with an open Realm. Remember to close() all the instances of the Realm before deleting its file." }
            stores.remove(configuration.realmFileName)
            true
        }
    }
}
