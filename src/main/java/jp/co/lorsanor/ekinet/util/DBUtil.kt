/*
 * Wraps Realm setup, transactions, inserts and query building for model classes. init must run
 * first, because every other database call reads the shared realmConfig it stores. begin, commit,
 * rollback and close each fetch a Realm through Realm.getInstance and balance those fetches with
 * close calls. begin leaves its reference open for a later commit, rollback or close to release.
 * insert fills AutoIncrement fields from counters kept in SharedPreferences and joins
 * MultiPrimaryKey fields into one string key before writing; the other helpers add clauses to a
 * RealmQuery or read and write model fields by reflection.
 */
package jp.co.lorsanor.ekinet.util

import android.content.Context

import io.realm.DynamicRealm
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmMigration
import io.realm.RealmObject
import io.realm.RealmQuery
import io.realm.Sort
import io.realm.exceptions.RealmPrimaryKeyConstraintException

import java.lang.reflect.Field
import java.util.Date

import jp.co.lorsanor.ekinet.custom.CustomApplication
import jp.co.lorsanor.ekinet.custom.annotation.AutoIncrement
import jp.co.lorsanor.ekinet.custom.annotation.MultiPrimaryKey

/**
 * Realmに関する汎用処理
 */
class DBUtil {

    /**
     * Name of the String field that setRealPrimaryKey fills with the joined multi-field key; every
     * class marked MultiPrimaryKey must declare it.
     */
    private val MULTI_NAME = "realPrimaryKey"

    /**
     * Realm初期化
     */
    fun init() {

        Realm.init(CustomApplication.instance.getApplicationContext())

        // Configurationを作成します
        val config = RealmConfiguration.Builder()
            .schemaVersion(SCHEMA_VERSION)
            .migration(object : RealmMigration {
                // The migration body is empty, so a change of SCHEMA_VERSION runs no data
                // conversion here.
                override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {

                }
            })
            .build()
        // Stored in the companion object, so every DBUtil instance shares this configuration.
        realmConfig = config
    }

    /**
     * トランザクション開始
     */
    fun begin() {
        // The instance is deliberately not closed here; commit, rollback or close releases this
        // reference.
        val mRealm = Realm.getInstance(realmConfig)
        if (!mRealm.isInTransaction) {
            mRealm.beginTransaction()
        }
    }

    /**
     * トランザクション終了
     */
    fun commit() {
        // If a transaction was open, two references are closed: the one begin left open and the
        // one fetched just above.
        val mRealm = Realm.getInstance(realmConfig)
        if (mRealm.isInTransaction) {
            mRealm.commitTransaction()
            // begin()で開いた参照を閉じる
            mRealm.close()
        }
        // Runs in both cases, so the reference fetched by this call is always released.
        mRealm.close()
    }

    /**
     * ロールバック
     */
    fun rollback() {
        // Discards all changes made since begin, then releases references the same way as commit.
        val mRealm = Realm.getInstance(realmConfig)
        if (mRealm.isInTransaction) {
            mRealm.cancelTransaction()
            // begin()で開いた参照を閉じる
            mRealm.close()
        }
        mRealm.close()
    }

    /**
     * close
     */
    fun close() {
        // Behaves exactly like rollback: an open transaction is cancelled, not committed.
        val mRealm = Realm.getInstance(realmConfig)
        if (mRealm.isInTransaction) {
            mRealm.cancelTransaction()
            // begin()で開いた参照を閉じる
            mRealm.close()
        }
        mRealm.close()
    }

    /**
     * insert
     */
    fun <T : RealmObject> insert(insert: T, isCount: Boolean = false): Int {
        // mRealm.insert needs a write transaction, so call begin first on the same thread; this
        // reference is not closed here.
        val mRealm = Realm.getInstance(realmConfig)
        var count = 0
        // Keys are filled before the write, so the stored row already carries its sequence value
        // and its joined key.
        setSequence(insert)
        setRealPrimaryKey(insert)
        try {
            mRealm.insert(insert)
            count = 1
        } catch (e: RealmPrimaryKeyConstraintException) {
            // With isCount true a duplicate key returns 0 instead of throwing, so callers can add
            // up return values to count rows written.
            if (!isCount) {
                throw e
            }
        }
        return count
    }

    /**
     * 任意の型からequalTo
     */
    fun <T> equalToAny(mRealmQuery: RealmQuery<T>, fieldName: String, value: Any?) {
        when (value) {
            // The cast selects a single equalTo overload for null; any value type outside this
            // list raises IllegalArgumentException.
            null -> mRealmQuery.equalTo(fieldName, null as Byte?)
            is String -> mRealmQuery.equalTo(fieldName, value)
            is Byte -> mRealmQuery.equalTo(fieldName, value)
            is Short -> mRealmQuery.equalTo(fieldName, value)
            is Int -> mRealmQuery.equalTo(fieldName, value)
            is Long -> mRealmQuery.equalTo(fieldName, value)
            is Float -> mRealmQuery.equalTo(fieldName, value)
            is Double -> mRealmQuery.equalTo(fieldName, value)
            is Boolean -> mRealmQuery.equalTo(fieldName, value)
            is Date -> mRealmQuery.equalTo(fieldName, value)
            is ByteArray -> mRealmQuery.equalTo(fieldName, value)
            else -> throw IllegalArgumentException("${value.javaClass} is Realm non support type.")
        }
    }

    /**
     * 検索用
     */
    fun <T : RealmObject> getSelectQuery(clazz: Class<T>): RealmQuery<T> {
        // The Realm opened for this query stays open after the call returns.
        return Realm.getInstance(realmConfig).where(clazz)
    }

    /**
     * ディスティンクト処理
     */
    fun <T> setDistinct(mRealmQuery: RealmQuery<T>, distinct: List<String>) {
        // An empty list adds no distinct clause.
        if (distinct.size == 1) {
            mRealmQuery.distinct(distinct[0])
        } else if (distinct.size > 1) {
            // The first name is passed on its own and the rest as varargs; ["a","b","c"] becomes
            // distinct("a", "b", "c").
            mRealmQuery.distinct(
                distinct[0],
                *(Array(distinct.size - 1) { index ->
                    distinct[index + 1]
                })
            )
        }
    }

    /**
     * Splits the pairs into two parallel arrays; [("id",ASC),("name",DESC)] sorts by id ascending,
     * then by name descending.
     */
    fun <T> setSort(mRealmQuery: RealmQuery<T>, orderBy: List<Pair<String, Sort>>) {
        if (orderBy.isNotEmpty()) {
            val fieldNames = ArrayList<String>()
            val sorts = ArrayList<Sort>()
            orderBy.forEach {
                fieldNames.add(it.first)
                sorts.add(it.second)
            }
            mRealmQuery.sort(fieldNames.toTypedArray(), sorts.toTypedArray())
        }
    }

    /**
     * 件数制限(0の場合は制限なし)
     */
    fun <T> setLimit(mRealmQuery: RealmQuery<T>, limit: Long) {
        // Any non-zero value, negative included, is passed to limit unchanged.
        if (limit != 0L) {
            mRealmQuery.limit(limit)
        }
    }


    /**
     * 各フィールドの名前から処理
     */

    fun updateField(obj: Any, fieldName: String, fieldValue: Any?) {
        // Looks for a declared method named realmSet$ plus fieldName; if none matches, the call
        // does nothing and gives no error.
        for (mtd in obj.javaClass.declaredMethods) {
            val mtdName = mtd.name
            if (mtdName == "realmSet\$$fieldName") {
                mtd.invoke(obj, fieldValue)
                break
            }
        }
    }

    fun getField(obj: Any, fieldName: String): Any? {
        // Unlike updateField, a missing realmGet$ method raises NoSuchMethodException.
        return obj::class.java.getDeclaredMethod("realmGet\$$fieldName").invoke(obj)
    }

    fun getFieldObjectList(clazz: Class<*>): List<Field> {
        val getterList = clazz.declaredMethods
            .filter {
                val methodName = it.name
                // realmGet$proxyState is left out because it names no model field.
                methodName.startsWith("realmGet$") && methodName != "realmGet\$proxyState"
            }.toList()

        val fieldList = getterList.map {
            val fieldName = it.name.replace("realmGet$", "")
            // Each field is looked up on the superclass, so clazz must be a subclass whose parent
            // declares the fields; a missing field raises NoSuchFieldException.
            val field = clazz.superclass.getDeclaredField(fieldName)
            field.isAccessible = true
            field
        }.toList()

        return fieldList
    }

    /**
     * シーケンス設定(AutoIncrementアノテータがついたフィールドにシーケンスが入る)
     */
    private fun <T : RealmObject> setSequence(insert: T) {
        // The counter key uses the simple class name, so two classes with the same simple name
        // share one counter.
        val tableName = insert.javaClass.simpleName
        CopyUtil().propertiesForEach(insert.javaClass) { field ->
            if (field.getAnnotation(AutoIncrement::class.java) != null) {
                // シーケンスのフィールド名
                val fieldName = field.name
                // Each AutoIncrement field has its own counter.
                val nextSequence = incrementSequence(tableName, fieldName)
                field.set(insert, nextSequence)
            }
        }
    }

    /**
     * シーケンス取得(AutoIncrement)
     */
    @Synchronized
    private fun incrementSequence(tableName: String, fieldName: String): Int {
        val c = CustomApplication.instance.getApplicationContext()
        val pref = c.getSharedPreferences("ekinetSharedPreferences", Context.MODE_PRIVATE)
        // The key is the SEQUENCE_PREFIX, then "_", the table name, "_" and the field name; a
        // missing key reads as 0, so the first value handed out is 1.
        var sequence =
            pref.getInt(Const.SharedKey.SEQUENCE_PREFIX + "_" + tableName + "_" + fieldName, 0)
        // For example, a stored 4 becomes 5, which is saved and returned; apply writes the new
        // value in the background.
        sequence++
        pref.edit().putInt(Const.SharedKey.SEQUENCE_PREFIX + "_" + tableName + "_" + fieldName, sequence)
            .apply()
        return sequence
    }


    /**
     * マルチプライキーのフィールドを結合します
     */
    private fun <T : RealmObject> setRealPrimaryKey(insert: T) {
        val clazz = insert.javaClass
        // Classes without the class-level MultiPrimaryKey annotation keep their key fields
        // unchanged.
        if (clazz.getAnnotation(MultiPrimaryKey::class.java) == null) {
            return
        }

        val fieldList = ArrayList<Pair<String, Int>>()
        CopyUtil().propertiesForEachIndexed(clazz) { _, field ->
            val anno = field.getAnnotation(MultiPrimaryKey::class.java)
            if (anno != null) {
                fieldList.add(Pair(field.name, anno.order))
            }
        }
        // Fields are sorted by their order value, so the key does not depend on field declaration
        // order.
        if (fieldList.size > 1) {
            fieldList.sortBy { it.second }
        }
        val primaryKey = StringBuilder()
        fieldList.forEach {
            // A null field value becomes the text "null" through string interpolation.
            val field = clazz.getDeclaredField(it.first)
            field.isAccessible = true
            // Each key field adds its value plus ":", in ascending order. For example, "A" at
            // order 1 and 5 at order 2 give "A:5:".
            primaryKey.append("${field.get(insert)}:")
        }
        // セット
        val field = clazz.getDeclaredField(MULTI_NAME)
        field.isAccessible = true
        // The joined string always ends with ":".
        field.set(insert, primaryKey.toString())
    }

    /**
     * realmConfig is lateinit, so reading it before init raises
     * UninitializedPropertyAccessException.
     */
    companion object {
        /**
         * スキーマバージョン
         */
        const val SCHEMA_VERSION = 0L

        /**
         * RealmConfiguration
         */
        lateinit var realmConfig: RealmConfiguration
    }

}
