// Stands in for Realm (io.realm): model base class and object change listeners of the in-memory
// replacement. A model is a plain object; once stored it is the live object that queries return.
package io.realm

import android.os.Handler
import android.os.Looper

/** Marks a class whose objects the store can hold. */
interface RealmModel

/** What changed on an object since its listeners last heard. */
class ObjectChangeSet internal constructor(val isDeleted: Boolean, val changedFields: Array<String>) {
    fun isFieldChanged(fieldName: String): Boolean = fieldName in changedFields
}

fun interface RealmObjectChangeListener<T : RealmModel> {
    fun onChange(t: T, changeSet: ObjectChangeSet?)
}

abstract class RealmObject : RealmModel {
    @Transient
    internal var realmStore: RealmStore? = null
    @Transient
    internal var realmDeleted = false
    @Transient
    private var watch: ObjectWatch? = null

    /** False once deleted from the store; an object never stored is valid. */
    val isValid: Boolean get() = !realmDeleted

    val isManaged: Boolean get() = realmStore != null

    fun deleteFromRealm() {
        val store = checkNotNull(realmStore) { "Object malformed: missing object in Realm." }
        check(!realmDeleted) { "Object is no longer valid to operate on. Was it deleted by another thread?" }
        store.delete(listOf(this))
    }

    fun <E : RealmModel> addChangeListener(listener: RealmObjectChangeListener<E>) {
        val store = requireNotNull(realmStore) { "Only managed objects can have change listeners." }
        store.read {
            val w = watch ?: ObjectWatch(this).also { watch = it; store.watches.add(it) }
            w.listeners.add(listener to Looper.myLooper()?.let { Handler(it) })
        }
    }

    fun removeAllChangeListeners() {
        val store = realmStore ?: return
        store.read { watch?.let { store.watches.remove(it) }; watch = null }
    }

    private class ObjectWatch(val obj: RealmObject) : Watch {
        val listeners = ArrayList<Pair<RealmObjectChangeListener<*>, Handler?>>()
        private var last = ModelMeta.fingerprint(obj)

        override fun check(): (() -> Unit)? {
            val changed: Array<String>
            if (!obj.realmDeleted) {
                val now = ModelMeta.fingerprint(obj)
                val names = ModelMeta.of(obj.javaClass).fields.map { it.name }
                changed = names.filterIndexed { i, _ -> now[i] != last[i] }.toTypedArray()
                last = now
                if (changed.isEmpty()) return null
            } else {
                changed = emptyArray()
                obj.realmStore?.watches?.remove(this)
            }
            val changeSet = ObjectChangeSet(obj.realmDeleted, changed)
            val targets = listeners.toList()
            return {
                @Suppress("UNCHECKED_CAST")
                targets.forEach { (l, h) -> deliver(h) { (l as RealmObjectChangeListener<RealmObject>).onChange(obj, changeSet) } }
            }
        }
    }
}
