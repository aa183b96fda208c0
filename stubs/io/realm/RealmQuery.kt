// Stand-in for Realm's io.realm.RealmQuery (see io.realm.Realm).
package io.realm

import java.lang.reflect.Field
import java.util.Date

/**
 * A query on the rows of one model class. The equalTo conditions are joined with AND; distinct,
 * sort and limit then apply to the matching rows in the order they were called.
 */
class RealmQuery<E> internal constructor(private val modelClass: Class<*>) {

    private val conditions = ArrayList<(Any) -> Boolean>()
    private val steps = ArrayList<(List<E>) -> List<E>>()

    fun equalTo(fieldName: String, value: String?) = addEqualTo(fieldName, value)

    fun equalTo(fieldName: String, value: Byte?) = addEqualTo(fieldName, value)

    fun equalTo(fieldName: String, value: Short?) = addEqualTo(fieldName, value)

    fun equalTo(fieldName: String, value: Int?) = addEqualTo(fieldName, value)

    fun equalTo(fieldName: String, value: Long?) = addEqualTo(fieldName, value)

    fun equalTo(fieldName: String, value: Float?) = addEqualTo(fieldName, value)

    fun equalTo(fieldName: String, value: Double?) = addEqualTo(fieldName, value)

    fun equalTo(fieldName: String, value: Boolean?) = addEqualTo(fieldName, value)

    fun equalTo(fieldName: String, value: Date?) = addEqualTo(fieldName, value)

    fun equalTo(fieldName: String, value: ByteArray?) = addEqualTo(fieldName, value)

    /** Conditions are joined with AND anyway. */
    fun and() = this

    /** Keeps the first row of each combination of values of the fields. */
    fun distinct(firstFieldName: String, vararg remainingFieldNames: String): RealmQuery<E> {
        val fields = (listOf(firstFieldName) + remainingFieldNames).map { field(it) }
        steps.add { rows -> rows.distinctBy { row -> fields.map { comparable(it.get(row)) } } }
        return this
    }

    /** Sorts by the first field, ties by the next, each in its own direction; null comes first. */
    fun sort(fieldNames: Array<String>, sortOrders: Array<Sort>): RealmQuery<E> {
        require(fieldNames.isNotEmpty() && fieldNames.size == sortOrders.size) {
            "Each sort field needs one sort order."
        }
        val comparator = fieldNames.indices.map { index ->
            val field = field(fieldNames[index])
            @Suppress("UNCHECKED_CAST")
            val byField = Comparator<E> { a, b ->
                compareValues(field.get(a) as Comparable<Any>?, field.get(b) as Comparable<Any>?)
            }
            if (sortOrders[index] == Sort.ASCENDING) byField else byField.reversed()
        }.reduce { first, next -> first.thenComparing(next) }
        steps.add { rows -> rows.sortedWith(comparator) }
        return this
    }

    fun limit(limit: Long): RealmQuery<E> {
        require(limit >= 1) { "The limit must be at least 1, not $limit." }
        steps.add { rows -> rows.take(limit.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()) }
        return this
    }

    /** The first row of [findAll], or null when none matches. */
    fun findFirst(): E? {
        return findAll().firstOrNull()
    }

    /** The matching managed rows. */
    fun findAll(): List<E> {
        @Suppress("UNCHECKED_CAST")
        var rows = Realm.rows(modelClass).filter { row -> conditions.all { it(row) } } as List<E>
        steps.forEach { rows = it(rows) }
        return rows
    }

    private fun addEqualTo(fieldName: String, value: Any?): RealmQuery<E> {
        val field = field(fieldName)
        val type = field.type.kotlin.javaObjectType
        require(value == null || type.isInstance(value) || type in WHOLE_NUMBERS && value.javaClass in WHOLE_NUMBERS) {
            "${modelClass.simpleName}.$fieldName can't be compared with a ${value!!.javaClass.simpleName}."
        }
        val wanted = comparable(value)
        conditions.add { row -> comparable(field.get(row)) == wanted }
        return this
    }

    private fun field(name: String): Field {
        return Realm.fieldsOf(modelClass).firstOrNull { it.name == name }
            ?: throw IllegalArgumentException("${modelClass.simpleName} has no field '$name'.")
    }

    /** Whole numbers of any width compare as Long, byte arrays by their content. */
    private fun comparable(value: Any?): Any? = when (value) {
        is Byte, is Short, is Int, is Long -> value.toLong()
        is ByteArray -> value.toList()
        else -> value
    }

    private companion object {
        val WHOLE_NUMBERS = setOf(
            Byte::class.javaObjectType, Short::class.javaObjectType, Int::class.javaObjectType, Long::class.javaObjectType)
    }
}
