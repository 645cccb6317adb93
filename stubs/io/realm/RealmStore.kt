// Stands in for Realm (io.realm): the in-memory store behind this replacement of Realm, whose native
// library does not load on a desktop JVM. Stored objects are the live ones; links and lists hold them.
package io.realm

import android.os.Handler
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/** The persisted fields of one model class: its own and inherited fields below RealmObject. */
internal class ModelMeta(cls: Class<*>) {
    val fields: List<Field>
    val links: List<Field>
    val primaryKey: Field?
    private val byName: Map<String, Field>

    init {
        val all = ArrayList<Field>()
        var c: Class<*>? = cls
        while (c != null && c != RealmObject::class.java && c != Any::class.java) {
            c.declaredFields.filterTo(all) { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && !it.isSynthetic }
            c = c.superclass
        }
        all.forEach { it.isAccessible = true }
        fields = all
        links = all.filter { RealmObject::class.java.isAssignableFrom(it.type) || it.type == RealmList::class.java }
        primaryKey = all.firstOrNull { it.isAnnotationPresent(io.realm.annotations.PrimaryKey::class.java) }
        byName = all.associateBy { it.name }
    }

    fun field(name: String): Field =
        byName[name] ?: throw IllegalArgumentException("Invalid query: field '$name' not found in this class")

    companion object {
        private val metas = ConcurrentHashMap<Class<*>, ModelMeta>()
        fun of(cls: Class<*>): ModelMeta = metas.getOrPut(cls) { ModelMeta(cls) }

        /** The class a link path step leads to: the field's type, or a RealmList's element type. */
        fun target(field: Field): Class<*> =
            if (field.type == RealmList::class.java) (field.genericType as ParameterizedType).actualTypeArguments[0].let {
                (if (it is ParameterizedType) it.rawType else it) as Class<*>
            } else field.type

        /** The object's field values; with depth, linked objects that many links deep bring their own, as a collection's listeners see them. */
        fun fingerprint(o: RealmObject, depth: Int = 0): List<Any?> = of(o.javaClass).fields.map { f ->
            f.get(o).let { if (it is RealmList<*>) it.map { e -> linked(e, depth) } else linked(it, depth) }
        }

        private fun linked(v: Any?, depth: Int): Any? = if (v is RealmObject && depth > 0) listOf(v, fingerprint(v, depth - 1)) else v
    }
}

/** Something that reports to change listeners after a commit. */
internal interface Watch {
    /** Compares with the last state; returns the deliveries to run, or null when nothing changed. */
    fun check(): (() -> Unit)?
}

internal fun deliver(handler: Handler?, action: () -> Unit) {
    if (handler != null) handler.post(action) else action()
}

/** One named store: its objects by class, its schema and version, and its write lock. */
internal class RealmStore(val name: String, var schemaVersion: Long) {
    val lock = ReentrantLock()
    private var writer: Thread? = null
    private val tables = LinkedHashMap<Class<*>, MutableList<RealmObject>>()
    val schema = RealmSchema(this)
    val watches = ArrayList<Watch>()
    var openInstances = 0
    /** Raised by every change, so live results know to query again. */
    var version = 0L

    fun <T> read(block: () -> T): T = lock.withLock(block)

    fun objects(cls: Class<*>): List<RealmObject> = tables[cls] ?: emptyList()

    fun objects(className: String): List<RealmObject> =
        tables.filterKeys { it.simpleName == className }.values.flatten()

    val isInTransaction: Boolean get() = writer === Thread.currentThread()

    fun requireWrite() =
        check(isInTransaction) { "Cannot modify managed objects outside of a write transaction." }

    fun begin() {
        check(!isInTransaction) { "The Realm is already in a write transaction." }
        lock.lock()
        writer = Thread.currentThread()
    }

    fun commit() {
        requireWrite()
        version++
        val actions = watches.toList().mapNotNull { it.check() }
        writer = null
        lock.unlock()
        actions.forEach { it() }
    }

    fun cancel() {
        requireWrite()
        writer = null
        lock.unlock()
    }

    /** Runs block as the writer, for a migration on opening. */
    fun migrate(block: () -> Unit) = lock.withLock {
        writer = Thread.currentThread()
        try { block() } finally { writer = null; version++ }
    }

    /**
     * Stores obj, or with update copies it onto the stored object of the same primary key, and
     * stores what it links to the same way. Returns the stored object.
     */
    fun put(obj: RealmObject, update: Boolean, seen: IdentityHashMap<Any, RealmObject> = IdentityHashMap()): RealmObject {
        requireWrite()
        seen[obj]?.let { return it }
        val meta = ModelMeta.of(obj.javaClass)
        if (obj.realmStore === this && !obj.realmDeleted) {
            seen[obj] = obj
            storeLinks(obj, obj, meta, seen)
            return obj
        }
        val table = tables.getOrPut(obj.javaClass) { schema.ensure(obj.javaClass); ArrayList() }
        val key = meta.primaryKey?.get(obj)
        val existing = meta.primaryKey?.let { pk -> table.firstOrNull { pk.get(it) == key } }
        version++
        if (existing == null) {
            table.add(obj)
            obj.realmStore = this
            obj.realmDeleted = false
            seen[obj] = obj
            storeLinks(obj, obj, meta, seen)
            return obj
        }
        require(update) { "Primary key value already exists: $key" }
        seen[obj] = existing
        meta.fields.forEach { if (it !in meta.links) it.set(existing, it.get(obj)) }
        storeLinks(obj, existing, meta, seen)
        return existing
    }

    private fun storeLinks(from: RealmObject, to: RealmObject, meta: ModelMeta, seen: IdentityHashMap<Any, RealmObject>) {
        for (f in meta.links) {
            when (val v = f.get(from)) {
                is RealmObject -> f.set(to, put(v, true, seen))
                is RealmList<*> -> {
                    val stored = v.map { if (it is RealmObject) put(it, true, seen) else it }
                    @Suppress("UNCHECKED_CAST")
                    val list = (f.get(to) as RealmList<Any?>?) ?: RealmList<Any?>().also { f.set(to, it) }
                    list.owner = to
                    list.clear()
                    list.addAll(stored)
                }
                else -> f.set(to, v)
            }
        }
    }

    /** Removes the objects, and every link and list entry that points at them. */
    fun delete(objects: Collection<Any?>) {
        requireWrite()
        val gone = Collections.newSetFromMap(IdentityHashMap<Any, Boolean>())
        objects.forEach { if (it is RealmObject && it.realmStore === this && !it.realmDeleted) gone.add(it) }
        if (gone.isEmpty()) return
        tables.values.forEach { table -> table.removeAll { it in gone } }
        gone.forEach { (it as RealmObject).realmDeleted = true }
        for (table in tables.values) for (o in table) for (f in ModelMeta.of(o.javaClass).links) {
            val v = f.get(o)
            if (v is RealmList<*>) v.removeAll { it != null && it in gone } else if (v != null && v in gone) f.set(o, null)
        }
        version++
    }
}
