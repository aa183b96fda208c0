// Stand-in for Realm's io.realm.Realm, the phone's object database: its native library is built
// for Android's ABIs only and can't load on this JVM. Rows live in memory for the life of the process.
package io.realm

import android.content.Context

import io.realm.annotations.PrimaryKey
import io.realm.exceptions.RealmPrimaryKeyConstraintException
import io.realm.internal.RealmObjectProxy

import java.lang.reflect.Field
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Modifier
import java.util.Collections
import java.util.Date
import java.util.IdentityHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock

import net.bytebuddy.ByteBuddy
import net.bytebuddy.description.modifier.Visibility
import net.bytebuddy.dynamic.DynamicType
import net.bytebuddy.dynamic.loading.ClassLoadingStrategy
import net.bytebuddy.dynamic.scaffold.subclass.ConstructorStrategy
import net.bytebuddy.implementation.InvocationHandlerAdapter

/**
 * The database: one list of rows per model class, shared by every thread. A row is a managed
 * object, an instance of the model class's run-time subclass (see [RealmObjectProxy]) whose own
 * fields hold the stored values, so the model's getters read the row. Writes need the write
 * transaction, which one thread holds at a time; [cancelTransaction] undoes what it changed.
 */
class Realm private constructor() {

    /** Whether this thread holds the write transaction. */
    val isInTransaction: Boolean
        get() = writeLock.isHeldByCurrentThread

    fun beginTransaction() {
        check(!isInTransaction) { "A write transaction is already open on this thread." }
        writeLock.lock()
    }

    fun commitTransaction() {
        checkInTransaction()
        undoLog.clear()
        writeLock.unlock()
    }

    /**
     * Undoes the inserts, deletes and field changes made since [beginTransaction], newest first.
     */
    fun cancelTransaction() {
        checkInTransaction()
        synchronized(tables) {
            undoLog.asReversed().forEach { it() }
        }
        undoLog.clear()
        writeLock.unlock()
    }

    /**
     * The rows stay in memory for the life of the process, so closing frees nothing.
     */
    fun close() {
    }

    /**
     * Stores a copy of [obj] as a new row of its class; [obj] itself stays unmanaged.
     * @throws RealmPrimaryKeyConstraintException when a row of the class has the same primary key
     */
    fun insert(obj: RealmObject) {
        checkInTransaction()
        val modelClass = modelClassOf(obj.javaClass)
        val row = proxyClasses.computeIfAbsent(modelClass) { makeProxyClass(it) }
            .getDeclaredConstructor().newInstance() as RealmObject
        val fields = fieldsOf(modelClass)
        fields.forEach { it.set(row, copyValue(it.get(obj))) }
        synchronized(tables) {
            val table = tables.getOrPut(modelClass) { ArrayList() }
            fields.firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }?.let { key ->
                val value = key.get(row)
                if (table.any { key.get(it) == value }) {
                    throw RealmPrimaryKeyConstraintException(
                        "${modelClass.simpleName} already has a row with ${key.name} = $value.")
                }
            }
            table.add(row)
            liveRows.add(row)
            undoLog.add {
                table.remove(row)
                liveRows.remove(row)
            }
        }
    }

    fun <E : RealmObject> where(clazz: Class<E>): RealmQuery<E> {
        return RealmQuery(modelClassOf(clazz))
    }

    companion object {

        internal var initialized = false

        /** The application whose process the rows belong to; a new one (a new test) starts empty. */
        private var application: Context? = null

        private val instance = Realm()
        private val writeLock = ReentrantLock()
        private val undoLog = ArrayList<() -> Unit>()
        private val tables = HashMap<Class<*>, MutableList<RealmObject>>()
        private val liveRows: MutableSet<Any> = Collections.newSetFromMap(IdentityHashMap())
        private val proxyClasses = ConcurrentHashMap<Class<*>, Class<*>>()

        /**
         * The body of every realmGet$<field> and realmSet$<field> of the managed objects.
         */
        private val accessors = InvocationHandler { row, method, args ->
            val field = row.javaClass.superclass.getDeclaredField(method.name.substring("realmGet$".length))
            field.isAccessible = true
            synchronized(tables) {
                check(row in liveRows) { "The object has been deleted from the Realm." }
            }
            if (method.name.startsWith("realmGet$")) {
                copyValue(field.get(row))
            } else {
                checkInTransaction()
                val old = field.get(row)
                field.set(row, copyValue(args[0]))
                undoLog.add { field.set(row, old) }
                null
            }
        }

        @JvmStatic
        fun init(context: Context) {
            initialized = true
            synchronized(tables) {
                if (application !== context.applicationContext) {
                    application = context.applicationContext
                    tables.clear()
                    liveRows.clear()
                }
            }
        }

        /**
         * Every configuration opens the same in-memory database.
         */
        @JvmStatic
        fun getInstance(configuration: RealmConfiguration): Realm {
            return instance
        }

        /** A snapshot of the rows of [modelClass] in the order they were stored. */
        internal fun rows(modelClass: Class<*>): List<RealmObject> {
            return synchronized(tables) { tables[modelClass]?.toList() ?: emptyList() }
        }

        internal fun delete(row: RealmObject) {
            require(row is RealmObjectProxy) { "Only a managed object can be deleted from the Realm." }
            checkInTransaction()
            synchronized(tables) {
                check(liveRows.remove(row)) { "The object has already been deleted from the Realm." }
                val table = tables.getValue(row.javaClass.superclass)
                val index = table.indexOfFirst { it === row }
                table.removeAt(index)
                undoLog.add {
                    table.add(index, row)
                    liveRows.add(row)
                }
            }
        }

        internal fun modelClassOf(clazz: Class<*>): Class<*> {
            return if (RealmObjectProxy::class.java.isAssignableFrom(clazz)) clazz.superclass else clazz
        }

        /** The stored fields of a model class: those it declares that are not static or transient. */
        internal fun fieldsOf(modelClass: Class<*>): List<Field> {
            return modelClass.declaredFields
                .filter { !it.isSynthetic && !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) }
                .onEach { it.isAccessible = true }
        }

        private fun checkInTransaction() {
            check(writeLock.isHeldByCurrentThread) { "The Realm can only be changed inside a write transaction." }
        }

        /** Rows hold their own copies of mutable values. */
        private fun copyValue(value: Any?): Any? = when (value) {
            is Date -> Date(value.time)
            is ByteArray -> value.copyOf()
            else -> value
        }

        /**
         * Makes the managed subclass of [modelClass] with realmGet$/realmSet$ for each stored field.
         * It is defined in a child of the model's own class loader (under Robolectric the sandbox's),
         * so it sees the same model class and [RealmObjectProxy] as the app.
         */
        private fun makeProxyClass(modelClass: Class<*>): Class<*> {
            val body = InvocationHandlerAdapter.of(accessors)
            var builder: DynamicType.Builder<out Any> = ByteBuddy()
                .subclass(modelClass, ConstructorStrategy.Default.DEFAULT_CONSTRUCTOR)
                .name(modelClass.name + "\$RealmProxy")
                .implement(RealmObjectProxy::class.java)
            for (field in fieldsOf(modelClass)) {
                builder = builder
                    .defineMethod("realmGet\$${field.name}", field.type, Visibility.PUBLIC)
                    .intercept(body)
                    .defineMethod("realmSet\$${field.name}", Void.TYPE, Visibility.PUBLIC)
                    .withParameters(field.type)
                    .intercept(body)
            }
            return builder.make().load(modelClass.classLoader, ClassLoadingStrategy.Default.WRAPPER).loaded
        }
    }
}
