// Stands in for Realm (io.realm): live query results, object lists and their change listeners of the
// in-memory replacement.
package io.realm

import android.os.Handler
import android.os.Looper
import java.util.Collections
import java.util.IdentityHashMap

interface OrderedRealmCollection<E> : List<E> {
    val isManaged: Boolean
    val isValid: Boolean

    /** Deletes every object of the collection from the store. Returns false when it was empty. */
    fun deleteAllFromRealm(): Boolean
}

/** Positions removed from the old contents, added to the new, and changed in place. */
class OrderedCollectionChangeSet internal constructor(val deletions: IntArray, val insertions: IntArray, val changes: IntArray)

fun interface OrderedRealmCollectionChangeListener<T> {
    fun onChange(t: T, changeSet: OrderedCollectionChangeSet)
}

/** Listeners of one collection, told after a commit that changed its contents or any object in it. */
internal class CollectionWatch(private val target: Any, private val items: () -> List<Any?>) : Watch {
    val listeners = ArrayList<Pair<OrderedRealmCollectionChangeListener<*>, Handler?>>()
    private var last = snapshot()

    // Realm reports a change of a linked object (up to four links deep) as a change of the objects linking it.
    private fun snapshot() = items().map { it to (it as? RealmObject)?.let { o -> ModelMeta.fingerprint(o, 4) } }

    override fun check(): (() -> Unit)? {
        val now = snapshot()
        val oldSet = Collections.newSetFromMap(IdentityHashMap<Any?, Boolean>()).apply { last.forEach { add(it.first) } }
        val newSet = Collections.newSetFromMap(IdentityHashMap<Any?, Boolean>()).apply { now.forEach { add(it.first) } }
        val oldPrints = IdentityHashMap<Any?, Any?>().apply { last.forEach { put(it.first, it.second) } }
        val deletions = last.indices.filter { last[it].first !in newSet }.toIntArray()
        val insertions = now.indices.filter { now[it].first !in oldSet }.toIntArray()
        val changes = now.indices.filter { now[it].first in oldSet && oldPrints[now[it].first] != now[it].second }.toIntArray()
        val moved = deletions.isEmpty() && insertions.isEmpty() && now.map { it.first } != last.map { it.first }
        last = now
        if (deletions.isEmpty() && insertions.isEmpty() && changes.isEmpty() && !moved) return null
        val changeSet = OrderedCollectionChangeSet(deletions, insertions, changes)
        val targets = listeners.toList()
        return {
            @Suppress("UNCHECKED_CAST")
            targets.forEach { (l, h) -> deliver(h) { (l as OrderedRealmCollectionChangeListener<Any>).onChange(target, changeSet) } }
        }
    }

    companion object {
        fun add(store: RealmStore, current: CollectionWatch?, make: () -> CollectionWatch, listener: OrderedRealmCollectionChangeListener<*>): CollectionWatch =
            store.read {
                (current ?: make().also { store.watches.add(it) }).also { it.listeners.add(listener to Looper.myLooper()?.let { l -> Handler(l) }) }
            }

        fun remove(store: RealmStore, current: CollectionWatch?, listener: OrderedRealmCollectionChangeListener<*>): CollectionWatch? =
            store.read {
                current?.listeners?.removeAll { it.first === listener }
                if (current != null && current.listeners.isEmpty()) { store.watches.remove(current); null } else current
            }
    }
}

/**
 * The objects a query found, kept up to date: after any change to the store the query runs again on
 * the next read. Iterating walks a snapshot, so deleting while iterating skips nothing.
 */
class RealmResults<E> internal constructor(
    private val store: RealmStore,
    private val valid: () -> Boolean,
    private val evaluate: () -> List<RealmObject>
) :
    AbstractList<E>(), OrderedRealmCollection<E> {
    private var cache: List<E> = emptyList()
    private var cacheVersion = -1L
    private var watch: CollectionWatch? = null

    @Suppress("UNCHECKED_CAST")
    private fun current(): List<E> = store.read {
        if (cacheVersion != store.version) {
            cache = evaluate() as List<E>
            cacheVersion = store.version
        }
        cache
    }

    override val size: Int get() = current().size
    override fun get(index: Int): E = current()[index]
    override fun iterator(): Iterator<E> = ArrayList(current()).iterator()
    override val isManaged: Boolean get() = true
    override val isValid: Boolean get() = valid()

    @JvmOverloads
    fun sort(fieldName: String, sortOrder: Sort = Sort.ASCENDING): RealmResults<E> =
        RealmResults(store, valid) { RealmQuery.sorted(evaluate(), listOf(fieldName to sortOrder)) }

    override fun deleteAllFromRealm(): Boolean {
        store.requireWrite()
        val all = current()
        store.delete(all)
        return all.isNotEmpty()
    }

    fun addChangeListener(listener: OrderedRealmCollectionChangeListener<RealmResults<E>>) {
        watch = CollectionWatch.add(store, watch, { CollectionWatch(this) { evaluate() } }, listener)
    }

    fun removeChangeListener(listener: OrderedRealmCollectionChangeListener<RealmResults<E>>) {
        watch = CollectionWatch.remove(store, watch, listener)
    }
}

/** A list field of a model; managed once the object holding it is stored. */
class RealmList<E>() : AbstractMutableList<E>(), OrderedRealmCollection<E> {
    private val items = ArrayList<E>()
    internal var owner: RealmObject? = null
    private var watch: CollectionWatch? = null

    override val size: Int get() = items.size
    override fun get(index: Int): E = items[index]
    override fun set(index: Int, element: E): E = items.set(index, element)
    override fun add(index: Int, element: E) = items.add(index, element)
    override fun removeAt(index: Int): E = items.removeAt(index)
    override val isManaged: Boolean get() = owner?.realmStore != null
    override val isValid: Boolean get() = owner?.realmDeleted != true

    private val store: RealmStore
        get() = checkNotNull(owner?.realmStore) { "This method is only available in managed mode." }

    /** The list's objects ordered by a field, as live results. */
    @JvmOverloads
    fun sort(fieldName: String, sortOrder: Sort = Sort.ASCENDING): RealmResults<E> {
        val list = this
        return RealmResults(store, { list.isValid }) { RealmQuery.sorted(list.filterIsInstance<RealmObject>(), listOf(fieldName to sortOrder)) }
    }

    override fun deleteAllFromRealm(): Boolean {
        val all = items.toList()
        store.delete(all)
        items.clear()
        return all.isNotEmpty()
    }

    fun addChangeListener(listener: OrderedRealmCollectionChangeListener<RealmList<E>>) {
        watch = CollectionWatch.add(store, watch, { CollectionWatch(this) { items.toList() } }, listener)
    }

    fun removeChangeListener(listener: OrderedRealmCollectionChangeListener<RealmList<E>>) {
        watch = CollectionWatch.remove(store, watch, listener)
    }
}
