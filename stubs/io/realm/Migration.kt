// Stands in for Realm (io.realm): the migration side of the in-memory replacement. The schema is the
// store's own record of its classes and fields; transform() runs over the stored objects.
package io.realm

fun interface RealmMigration {
    fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long)
}

enum class FieldAttribute { INDEXED, PRIMARY_KEY, REQUIRED }

class DynamicRealm internal constructor(private val store: RealmStore) {
    val schema: RealmSchema get() = store.schema
}

/** A stored object read and written by field name. */
class DynamicRealmObject internal constructor(private val obj: RealmObject) {
    fun getString(fieldName: String): String? = ModelMeta.of(obj.javaClass).field(fieldName).get(obj) as String?

    fun set(fieldName: String, value: Any?) = ModelMeta.of(obj.javaClass).field(fieldName).set(obj, value)
}

class RealmSchema internal constructor(private val store: RealmStore) {
    private val classes = LinkedHashMap<String, RealmObjectSchema>()

    operator fun get(className: String): RealmObjectSchema? = classes[className]

    fun create(className: String): RealmObjectSchema {
        require(className !in classes) { "Class already exists: $className" }
        return RealmObjectSchema(store, className).also { classes[className] = it }
    }

    /** Removes the class and its stored objects. */
    fun remove(className: String) {
        requireNotNull(classes.remove(className)) { "Cannot remove class because it is not in this Realm: $className" }
        store.delete(store.objects(className))
    }

    /** Records a model class the first time one of its objects is stored. */
    internal fun ensure(cls: Class<*>) {
        classes.getOrPut(cls.simpleName) {
            RealmObjectSchema(store, cls.simpleName).also { s -> ModelMeta.of(cls).fields.forEach { s.fields[it.name] = it.type } }
        }
    }
}

class RealmObjectSchema internal constructor(private val store: RealmStore, val className: String) {
    /** Field name to its type: a class, or the schema a link or list points at. */
    internal val fields = LinkedHashMap<String, Any>()

    fun interface Function {
        fun apply(obj: DynamicRealmObject)
    }

    private fun add(fieldName: String, type: Any): RealmObjectSchema {
        require(fieldName !in fields) { "Field already exists in '$className': $fieldName" }
        fields[fieldName] = type
        return this
    }

    fun addField(fieldName: String, fieldType: Class<*>, vararg attributes: FieldAttribute) = add(fieldName, fieldType)

    fun addRealmObjectField(fieldName: String, objectSchema: RealmObjectSchema) = add(fieldName, objectSchema)

    fun addRealmListField(fieldName: String, objectSchema: RealmObjectSchema) = add(fieldName, listOf(objectSchema))

    fun removeField(fieldName: String): RealmObjectSchema {
        requireNotNull(fields.remove(fieldName)) { "Field name doesn't exist on object '$className': $fieldName" }
        return this
    }

    fun transform(function: Function): RealmObjectSchema {
        store.objects(className).forEach { function.apply(DynamicRealmObject(it)) }
        return this
    }
}
