// Stands in for Realm (io.realm): queries of the in-memory replacement. Conditions read fields by name
// through reflection; a dotted name follows links and lists (a list matches when any element does).
package io.realm

import android.os.Looper

enum class Sort { ASCENDING, DESCENDING }

/**
 * INSENSITIVE uses Kotlin's ignore-case comparison, which covers all Unicode letters, whereas
 * Realm folds case only for Latin-1 characters.
 */
enum class Case { SENSITIVE, INSENSITIVE }

/**
 * Conditions join with AND unless or() stands between them, and AND binds tighter: a.or().b.c means
 * a OR (b AND c). not() negates the next condition or group.
 */
class RealmQuery<E> internal constructor(private val realm: Realm, private val clazz: Class<*>) {
    private class Group(val negated: Boolean) {
        val terms = arrayListOf(ArrayList<(Any) -> Boolean>())
        fun freeze(): (Any) -> Boolean {
            val frozen = terms.map { it.toList() }
            return { o -> frozen.any { conj -> conj.all { it(o) } } != negated }
        }
    }

    private val groups = arrayListOf(Group(false))
    private var negateNext = false
    private val sorts = ArrayList<Pair<String, Sort>>()

    /**
     * No condition checks the field's type. A value of another type, such as equalTo with a Long
     * on a String field, matches nothing, and notEqualTo then matches every object; Realm throws
     * IllegalArgumentException on such a mismatch.
     */
    private fun add(path: String, test: (Any?) -> Boolean): RealmQuery<E> {
        checkPath(path)
        val negate = negateNext.also { negateNext = false }
        groups.last().terms.last().add { o -> values(o, path).any(test) != negate }
        return this
    }

    private fun checkPath(path: String) {
        var cls: Class<*> = clazz
        for (name in path.split('.')) cls = ModelMeta.target(ModelMeta.of(cls).field(name))
    }

    fun and(): RealmQuery<E> = this
    fun or(): RealmQuery<E> = apply { groups.last().terms.add(ArrayList()) }
    fun not(): RealmQuery<E> = apply { negateNext = true }

    fun beginGroup(): RealmQuery<E> = apply { groups.add(Group(negateNext)); negateNext = false }

    fun endGroup(): RealmQuery<E> {
        check(groups.size > 1) { "endGroup() without beginGroup()" }
        val group = groups.removeAt(groups.size - 1).freeze()
        groups.last().terms.last().add(group)
        return this
    }

    @JvmOverloads
    fun equalTo(fieldName: String, value: String?, casing: Case = Case.SENSITIVE) = add(fieldName) { same(it, value, casing) }
    fun equalTo(fieldName: String, value: Long) = add(fieldName) { same(it, value) }
    fun equalTo(fieldName: String, value: Int) = add(fieldName) { same(it, value) }
    fun equalTo(fieldName: String, value: Boolean) = add(fieldName) { same(it, value) }

    @JvmOverloads
    fun notEqualTo(fieldName: String, value: String?, casing: Case = Case.SENSITIVE) = add(fieldName) { !same(it, value, casing) }
    fun notEqualTo(fieldName: String, value: Long) = add(fieldName) { !same(it, value) }
    fun notEqualTo(fieldName: String, value: Int) = add(fieldName) { !same(it, value) }
    fun notEqualTo(fieldName: String, value: Boolean) = add(fieldName) { !same(it, value) }

    fun `in`(fieldName: String, values: Array<out Any?>) = add(fieldName) { v -> values.any { same(v, it) } }

    fun lessThan(fieldName: String, value: Long) = add(fieldName) { order(it, value)?.let { c -> c < 0 } == true }
    fun lessThan(fieldName: String, value: Int) = lessThan(fieldName, value.toLong())
    fun lessThanOrEqualTo(fieldName: String, value: Long) = add(fieldName) { order(it, value)?.let { c -> c <= 0 } == true }
    fun lessThanOrEqualTo(fieldName: String, value: Int) = lessThanOrEqualTo(fieldName, value.toLong())
    fun greaterThan(fieldName: String, value: Long) = add(fieldName) { order(it, value)?.let { c -> c > 0 } == true }
    fun greaterThan(fieldName: String, value: Int) = greaterThan(fieldName, value.toLong())
    fun greaterThanOrEqualTo(fieldName: String, value: Long) = add(fieldName) { order(it, value)?.let { c -> c >= 0 } == true }
    fun greaterThanOrEqualTo(fieldName: String, value: Int) = greaterThanOrEqualTo(fieldName, value.toLong())

    @JvmOverloads
    fun contains(fieldName: String, value: String?, casing: Case = Case.SENSITIVE) =
        add(fieldName) { it is String && value != null && it.contains(value, casing == Case.INSENSITIVE) }

    @JvmOverloads
    fun endsWith(fieldName: String, value: String?, casing: Case = Case.SENSITIVE) =
        add(fieldName) { it is String && value != null && it.endsWith(value, casing == Case.INSENSITIVE) }

    fun isNull(fieldName: String) = add(fieldName) { it == null }
    fun isNotNull(fieldName: String) = add(fieldName) { it != null }
    fun isEmpty(fieldName: String) = add(fieldName) { (it is CharSequence && it.isEmpty()) || (it is Collection<*> && it.isEmpty()) }
    fun isNotEmpty(fieldName: String) = add(fieldName) { (it is CharSequence && it.isNotEmpty()) || (it is Collection<*> && it.isNotEmpty()) }

    @JvmOverloads
    fun sort(fieldName: String, sortOrder: Sort = Sort.ASCENDING): RealmQuery<E> = apply { checkPath(fieldName); sorts.add(fieldName to sortOrder) }

    fun findAll(): RealmResults<E> {
        check(groups.size == 1) { "Missing endGroup()" }
        realm.checkQuery()
        val match = groups[0].freeze()
        val order = sorts.toList()
        val store = realm.store
        return RealmResults(store, { !realm.isClosed }) { sorted(store.objects(clazz).filter(match), order) }
    }

    fun findFirst(): E? = findAll().firstOrNull()

    fun count(): Long = findAll().size.toLong()

    /**
     * A field that is not numeric gives null here, because numbers() drops every value that is not
     * a Number; Realm throws IllegalArgumentException instead.
     */
    fun min(fieldName: String): Number? = numbers(fieldName).minByOrNull { it.toDouble() }

    fun max(fieldName: String): Number? = numbers(fieldName).maxByOrNull { it.toDouble() }

    private fun numbers(fieldName: String): List<Number> = findAll().flatMap { values(it!!, fieldName) }.filterIsInstance<Number>()

    internal companion object {
        /** The values a path reaches from o: links are followed, lists spread, nulls dropped on the way. */
        fun values(o: Any, path: String): List<Any?> {
            var current = listOf<Any?>(o)
            val names = path.split('.')
            names.forEachIndexed { i, name ->
                current = current.filterNotNull().flatMap { x ->
                    val v = ModelMeta.of(x.javaClass).field(name).get(x)
                    if (v is RealmList<*> && i < names.size - 1) v.toList() else listOf(v)
                }
            }
            return current
        }

        fun same(a: Any?, b: Any?, casing: Case = Case.SENSITIVE): Boolean = when {
            a is Number && b is Number -> order(a, b) == 0
            a is String && b is String -> a.equals(b, casing == Case.INSENSITIVE)
            else -> a == b
        }

        fun order(a: Any?, b: Any?): Int? = when {
            a == null || b == null -> null
            a is Number && b is Number ->
                if (a is Double || a is Float || b is Double || b is Float) a.toDouble().compareTo(b.toDouble())
                else a.toLong().compareTo(b.toLong())
            a is Boolean && b is Boolean -> a.compareTo(b)
            a is String && b is String -> a.compareTo(b)
            @Suppress("UNCHECKED_CAST")
            a is Comparable<*> -> (a as Comparable<Any>).compareTo(b)
            else -> null
        }

        /** Stable sort; nulls come first in ascending order. */
        fun sorted(list: List<RealmObject>, sorts: List<Pair<String, Sort>>): List<RealmObject> {
            if (sorts.isEmpty()) return list
            val comparator = sorts.map { (field, sort) ->
                Comparator<RealmObject> { x, y ->
                    val a = values(x, field).firstOrNull()
                    val b = values(y, field).firstOrNull()
                    val c = when {
                        a == null && b == null -> 0
                        a == null -> -1
                        b == null -> 1
                        else -> order(a, b) ?: 0
                    }
                    if (sort == Sort.DESCENDING) -c else c
                }
            }.reduce { a, b -> a.then(b) }
            return list.sortedWith(comparator)
        }
    }
}
