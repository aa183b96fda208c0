/*
 * Wraps Realm reads and writes for one model type, with every call going through DBUtil. Every
 * write method except deleteAll calls begin on DBUtil, commits on success, and on any exception
 * rolls back and rethrows. deleteAll instead reuses deleteById, which runs one transaction per
 * row. Reads build a RealmQuery from map conditions, or, in selectById, from the fields marked
 * with the key annotation. update and deleteById first look up the stored row by key and then
 * change that managed object. selectAllSummary fetches rows sorted by their GROUP_BY keys and
 * streams them into ListSummaryBulder, which emits one map per run of equal group values and then
 * sorts and trims those maps.
 */
package jp.co.lorsanor.ekinet.accessor.db

import io.realm.RealmObject
import io.realm.RealmQuery
import io.realm.Sort
import io.realm.annotations.PrimaryKey
import io.realm.internal.RealmObjectProxy
import jp.co.lorsanor.ekinet.custom.annotation.MultiPrimaryKey
import jp.co.lorsanor.ekinet.util.Const.SummaryOption
import jp.co.lorsanor.ekinet.util.CopyUtil
import jp.co.lorsanor.ekinet.util.DBUtil

/**
 * DB操作クラス
 */
open class DBAccessor<T : RealmObject>{

    /**
     * Every query this class builds and every transaction it opens goes through this single DBUtil
     * instance.
     */
    private val dbUtil = DBUtil()
    /**
     * Used only for reflection over model properties in selectById and update.
     */
    private val copyUtil = CopyUtil()

    /**
     * 引数のクラスのDBへ 登録する
     * @param insert RealmObjectを継承したモデルクラス、登録したい値をプロパティに設定
     * @param isCount trueの場合は自動採番を行う
     * @return 結果件数
     */
    fun insert(insert: T, isCount: Boolean = false): Int {

        // トランザクションを開始
        dbUtil.begin()
        // Rolling back before rethrowing closes the transaction opened above, so the caller sees
        // the original exception without a transaction left open.
        try{
            // 登録を行う
            val count = dbUtil.insert(insert, isCount)
            // トランザクションを終了する(正常)
            dbUtil.commit()

            return count

        } catch (e: Exception) {
            // トランザクションを終了する(エラー)
            dbUtil.rollback()
            throw e
        }
    }

    /**
     * 引数のクラスのDBへ 登録する
     * @param insertList 登録したい値をプロパティに設定したRealmObjectのリスト
     * @param isCount trueの場合は自動採番を行う
     * @return 結果件数
     */
    fun insertAll(insertList: List<T>, isCount: Boolean = false): Int {
        // All items share one transaction: one failing item rolls back the whole list. An empty
        // list commits an empty transaction and returns 0.
        var count = 0

        // トランザクションを開始
        dbUtil.begin()
        try {
            // 渡された個数分登録を行う
            for(insert in insertList) {
                // The result is the sum of the per-item counts returned by dbUtil.insert.
                count += dbUtil.insert(insert, isCount)
            }

            // トランザクションを終了する(正常)
            dbUtil.commit()

            return count

        } catch (e: Exception) {
            // トランザクションを終了する(エラー)
            dbUtil.rollback()
            throw e
        }
    }

    /**
     * IDに合致するデータを1件だけ取得する
     * 該当が複数の場合は 最初の1件のみ
     * @param search 取得したい値 を含むRealmObject
     * @return IDに合致するデータ
     */
    fun selectById(search: T): T?{

        // The query targets the runtime class of search, not the type parameter.
        val mRealmQuery: RealmQuery<T> = dbUtil.getSelectQuery(search.javaClass)

        // The class-level annotation decides which fields count as key. A class marked
        // MultiPrimaryKey is matched on every field carrying MultiPrimaryKey; any other class is
        // matched on its PrimaryKey fields.
        val targetAnno = if (search.javaClass.getAnnotation(MultiPrimaryKey::class.java) != null) {
            MultiPrimaryKey::class.java
        } else {
            PrimaryKey::class.java
        }

        // Each key field adds an equalToAny condition. Realm joins successive conditions with AND,
        // so for a two-field key both fields must match.
        copyUtil.propertiesForEach(clazz = search.javaClass, callback = { field ->
            val name = field.name
            // A managed object holds its values in Realm, so they are read through its accessor.
            val value = if (search is RealmObjectProxy) dbUtil.getField(search, name) else field.get(search)

            if (field.getAnnotation(targetAnno) != null){
                dbUtil.equalToAny(mRealmQuery, name, value)
            }
        })

        // Returns null when nothing matches, and the first match when several rows do.
        return mRealmQuery.findFirst()
    }

    /**
     * 引数の内容に合致するデータのリストを返す
     * @param itemMap 検索したいデータ がキーと値で登録されたMap。
     * キーはプロパティ名。
     * @param orderBy 並び替え項目 Pair(プロパティ名、並び替え順)型
     * @param clazz 対象のRealmObjectを継承したモデルクラス
     * @param limit 取得件数
     * @param distinct 重複削除したいプロパティ名
     * @return 検索結果の一覧
     */
    fun selectAll(itemMap: Map<String, Any?>, orderBy: List<Pair<String, Sort>>, clazz: Class<T>, limit: Long = 0, distinct: List<String> = listOf()): List<T>{

        val mRealmQuery: RealmQuery<T> = dbUtil.getSelectQuery(clazz)

        // Distinct fields are applied before any condition is added.
        dbUtil.setDistinct(mRealmQuery, distinct)

        // 検索条件をクエリに追加
        var flg = 0
        // and() is inserted only between conditions, so {a: 1, b: 2} becomes a == 1 AND b == 2. An
        // empty map adds no condition and selects every row.
        for((key, value) in itemMap){
            if (flg != 0){
                mRealmQuery.and()
            }
            dbUtil.equalToAny(mRealmQuery, key, value)
            flg = 1
        }

        // 並び替え項目のセット
        dbUtil.setSort(mRealmQuery, orderBy)

        // 取得件数のセット
        dbUtil.setLimit(mRealmQuery, limit)

        // Returns whatever findAll produces, passed straight to the caller as a List.
        return mRealmQuery.findAll()
    }

    /**
     * 引数の内容のサマリ結果のMapのリストを返す
     * @param itemMap 検索したいデータ がキーと値で登録されたMap ※｢Iterator｣を使用して処理されるので順番の指定を行う場合はLinkedHashMapを推奨
     * キーはプロパティ名。
     * @param orderBy 並び替え項目 Pair(プロパティ名、並び替え順)型
     * @param summary 集約したい項目と処理項目 ※｢Iterator｣を使用して処理されるので順番の指定を行う場合はLinkedHashMapを推奨
     * キーはプロパティ名、値は集約で行う処理 (SumがなければSumItemは検索されない(集約前のデータがReturnされないため))
     * @param clazz 対象のRealmObjectを継承したモデルクラス
     * @param limit 取得件数
     * @return 検索結果の一覧
     */
    fun selectAllSummary(itemMap: Map<String, Any?>, orderBy: List<Pair<String, Sort>>, summary: Map<String, SummaryOption>, clazz: Class<T>, limit: Long = 0): List<Map<String, Any?>>{

        // An empty summary is rejected before any query runs.
        if (summary.isEmpty()) {
            throw IllegalArgumentException("summary is empty.")
        }

        // グルーピング項目をソートに追加&distinct項目を抽出
        val setGroupBy: MutableList<Pair<String, Sort>> = mutableListOf()
        val setDistinct: MutableList<String> = mutableListOf()

        // GROUP_BY keys become ascending sort keys, in summary map order. This makes rows with
        // equal group values arrive next to each other, which ListSummaryBulder depends on.
        // DISTINCT keys go to the query's distinct list instead.
        for((key , option) in summary){
            when(option){
                SummaryOption.GROUP_BY -> setGroupBy.add(Pair(key, Sort.ASCENDING))
                SummaryOption.DISTINCT -> setDistinct.add(key)
                else -> null
            }
        }
        // DISTINCT may appear only on its own. For example, {a: DISTINCT, b: SUM} gives 1 < 2 and
        // throws, while {a: DISTINCT, b: DISTINCT} passes.
        if(setDistinct.size < summary.size && setDistinct.size > 0){
            throw IllegalArgumentException("DISTINCT and other can not be set together.")
        }

        // 検索実行
        val selectList = selectAll(itemMap, setGroupBy, clazz, 0, setDistinct)

        // 集約処理
        val listBulder = ListSummaryBulder<T>(summary, orderBy, limit)
        selectList.forEach {
            listBulder.summary(it)
        }
        val results: List<Map<String, Any?>> = listBulder.build()

        return results
    }

    /**
     * 引数のデータで、更新対象のID(プライマリキー)のデータを検索し更新する
     * @param update 更新したいデータ を含むRealmObject
     * @return 結果件数
     */
    fun update(update: T): Int{

        // 更新対象のプライマリキーを取得
        val exist = selectById(update)
        // With no stored row matching the keys, no transaction is opened and 0 is returned.
        if (exist != null) {


            // Uses the same key rule as selectById, but here it excludes the key fields so that
            // only non-key values are copied.
            val targetAnno = if (update.javaClass.getAnnotation(MultiPrimaryKey::class.java) != null) {
                MultiPrimaryKey::class.java
            } else {
                PrimaryKey::class.java
            }

            // トランザクションを開始
            dbUtil.begin()
            try {
                // Every non-key field of update is written onto the managed row, null values
                // included. Each value is read directly from the Java field of update.
                copyUtil.propertiesForEach(clazz = update.javaClass, callback = { field ->

                    if (field.getAnnotation(targetAnno) == null) {
                        val name = field.name

                        dbUtil.updateField(exist, name, field.get(update))
                    }
                })

                // トランザクションを終了する(正常)
                dbUtil.commit()

                // At most one row is changed, so success always returns 1.
                return 1
            } catch (e: Exception) {
                dbUtil.rollback()
                throw e
            }
        }
        return 0
    }

    /**
     * 引数の検索条件に合致するデータを更新する
     * @param updateMap 更新後の値を持ったMap。キーはフィールド名。値は変更後のデータ。
     * @param searchMap 検索したいデータ がキーと値で登録されたMap。
     * キーはプロパティ名。
     * @param clazz 対象のRealmObjectを継承したモデルクラス
     * @return 結果件数
     */
    fun updateAll(updateMap: Map<String, Any?>, searchMap: Map<String, Any?>, clazz: Class<T>): Int{

        // The rows are found before the transaction starts and are changed in place inside it.
        val updateList = selectAll(searchMap, listOf(), clazz)

        // トランザクションを開始
        dbUtil.begin()
        try {

            var cnt =0
            for (entry in updateList) {
                for ((key, value) in updateMap) {

                    // getDeclaredField checks only fields declared on clazz itself; an unknown key
                    // throws and rolls back. The check runs inside the loops, so it is skipped
                    // when no rows match. A key field in updateMap aborts and rolls back every row
                    // changed so far.
                    if (clazz.getDeclaredField(key).getAnnotation(
                            PrimaryKey::class.java
                        ) != null
                    ) {
                        throw IllegalArgumentException("PrimaryKey can not be updated.")
                    }

                    dbUtil.updateField(entry, key, value)
                }
                // Counts rows, not fields: 3 matching rows with 2 keys each returns 3.
                cnt++
            }

            // トランザクションを終了する(正常)
            dbUtil.commit()

            return cnt
        } catch (e: Exception) {
            dbUtil.rollback()
            throw e
        }
    }

    /**
     * 引数のデータで、削除対象のID(プライマリキー)のデータを検索し削除する
     * @param delete 削除したいデータ を含むRealmObject
     * @return 一件の場合 1, 該当なしの場合 0
     */
    fun deleteById(delete: T): Int{

        // 削除対象のデータを取得
        val exist = selectById(delete)

        // トランザクションを開始
        dbUtil.begin()
        try {
            // A transaction is opened and committed even when nothing matched, and the method then
            // returns 0.
            if (exist != null) {
                // exist is the managed object from selectById, so it can be removed directly
                // inside the open transaction.
                exist.deleteFromRealm()

                // トランザクションを終了する(正常)
                dbUtil.commit()
                return 1
            }
            // トランザクションを終了する(正常)
            dbUtil.commit()
        } catch (e: Exception) {
            // トランザクションを終了する(エラー)
            dbUtil.rollback()
            throw e
        }
        return 0
    }

    /**
     * 引数の内容に合致するデータを削除する
     * @param itemMap 検索したいデータ がキーと値で登録されたMap。
     * キーはプロパティ名。
     * @param clazz 対象のRealmObjectを継承したモデルクラス
     * @return 結果件数
     */
    fun deleteAll(itemMap: Map<String, Any?>, clazz: Class<T>): Int{

        var cnt = 0
        // 検索実行
        val deleteList = selectAll(itemMap, listOf(), clazz)
        for(delete in deleteList) {
            // Each row is removed through deleteById in its own transaction. If a later row fails,
            // rows deleted before it stay deleted.
            cnt += deleteById(delete)
        }
        return cnt
    }

    /**
     * テーブルの全データを削除する
     * @param clazz　対象のRealmObjectを継承したモデルクラス
     * @return 結果件数
     */
    fun deleteTable(clazz: Class<T>): Int {
        // Rows are fetched outside the transaction, then deleted one by one inside a single
        // transaction. A failure undoes every deletion.
        var cnt = 0

        // 対象クラスの一覧
        val deleteList = dbUtil.getSelectQuery(clazz).findAll()

        // トランザクションを開始
        dbUtil.begin()
        try {
            for (delete in deleteList) {
                delete.deleteFromRealm()
                cnt += 1
            }

            // トランザクションを終了する(正常)
            dbUtil.commit()

            return cnt

        } catch (e: Exception) {
            dbUtil.rollback()
            throw e
        }

    }


    // 集約結果を作成するクラス
    private class ListSummaryBulder<U : RealmObject>(private val summary: Map<String, SummaryOption>, private val orderBy: List<Pair<String, Sort>>, private var limit: Long){

        // カウント
        private var nowCount = 0

        /**
         * This instance is used only for getField reads of record values.
         */
        private val dbUtil = DBUtil()

        // 集約項目リスト
        private val sumItemList: MutableList<String> = mutableListOf()
        /**
         * Per-option key lists, filled once in init and read on every record.
         */
        private val aveItemList: MutableList<String> = mutableListOf()
        private val maxItemList: MutableList<String> = mutableListOf()
        private val minItemList: MutableList<String> = mutableListOf()
        private val countItemList: MutableList<String> = mutableListOf()
        private val groupByItemList: MutableList<String> = mutableListOf()

        // データ格納用
        private var nowSum: MutableMap<String, Double?> = mutableMapOf()
        /**
         * nowAve holds a running sum; the division by nowCount happens in addList.
         */
        private var nowAve: MutableMap<String, Double?> = mutableMapOf()
        /**
         * Each holds the current extreme for the group, compared through Comparable.
         */
        private var nowMax: MutableMap<String, Comparable<Any>?> = mutableMapOf()
        private var nowMin: MutableMap<String, Comparable<Any>?> = mutableMapOf()
        /**
         * Group values of the first record in the current group. An empty map means no group has
         * started yet.
         */
        private var nowGroup: MutableMap<String, Any?> = mutableMapOf()

        // 最終返却データリスト
        private val summaryList: MutableList<Map<String, Any?>> = mutableListOf()

        /**
         * DISTINCT and any other option not listed add nothing here.
         */
        init{
            for((key , option) in summary){
                when(option){
                    SummaryOption.SUM -> sumItemList.add(key)
                    SummaryOption.AVE -> aveItemList.add(key)
                    SummaryOption.MAX -> maxItemList.add(key)
                    SummaryOption.MIN -> minItemList.add(key)
                    SummaryOption.COUNT -> countItemList.add(key)
                    SummaryOption.GROUP_BY -> groupByItemList.add(key)
                    else -> null
                }
            }
        }

        // Summaryデータ作成
        fun summary(record: U): ListSummaryBulder<U>{
            // isGroup means the record's group values differ from the current group's. For
            // example, with group key date and rows d1, d1, d2, the third row closes the two-row
            // d1 group.
            var isGroup = false

            // グルーピング対象の状態チェック
            for((key , value) in nowGroup){
                // Values are compared with !=, which uses equals, so group values must implement
                // it meaningfully.
                val recValue = dbUtil.getField(record, key)
                if(value != recValue){
                    isGroup = true
                    break
                }
            }
            // The finished group is flushed before this record is accumulated, so the record
            // becomes the first member of the new group.
            if(isGroup){
                // リストに追加,グルーピング項目クリア
                addList()
                groupClear()
            }

            // それぞれ処理
            for(key in sumItemList){
                // A null field value fails this cast and throws.
                val recordValue = dbUtil.getField(record, key) as Number
                val nowSumValue = nowSum[key]

                // The first record seeds the sum with its own value. Later records add to it:
                // values 2, 3, 5 give 2.0, 5.0, 10.0.
                if(nowSumValue != null) {

                    putNumberValue(nowSum, key, recordValue, nowSumValue, true)
                } else {

                    putNumberValue(nowSum, key, recordValue, 0.0)
                }
            }
            // AVE keeps the same running sum as SUM; addList divides it later.
            for(key in aveItemList){
                val recordValue = dbUtil.getField(record, key) as Number
                val nowAveValue = nowAve[key]

                if(nowAveValue != null) {

                    putNumberValue(nowAve, key, recordValue, nowAveValue, true)
                } else {

                    putNumberValue(nowAve, key, recordValue, 0.0)
                }

            }
            for(key in maxItemList){
                // A null value or a non-Comparable value fails this cast.
                val recordValue = dbUtil.getField(record, key) as Comparable<Any>

                val nowMaxValue = nowMax[key]
                if(nowMaxValue != null) {
                    // The value is replaced only on a strictly greater record, so ties keep the
                    // earlier value.
                    if (nowMaxValue < recordValue) {
                        nowMax[key] = recordValue
                    }
                } else {
                    nowMax[key] = recordValue
                }
            }
            for(key in minItemList){
                val recordValue = dbUtil.getField(record, key) as Comparable<Any>

                val nowMinValue = nowMin[key]
                if(nowMinValue != null) {
                    // The value is replaced only on a strictly smaller record.
                    if (nowMinValue > recordValue) {
                        nowMin[key] = recordValue
                    }
                } else {
                    nowMin[key] = recordValue
                }
            }
            // グルーピング項目のセット
            if(nowGroup.isEmpty()){
                // Group values are captured only on the first record of a group. Without GROUP_BY
                // keys nowGroup stays empty, isGroup is never set, and every record folds into one
                // map.
                for(key in groupByItemList){
                    val recValue = dbUtil.getField(record, key)
                    nowGroup[key] = recValue
                }
            }

            // グループ件数カウント
            nowCount++

            return this
        }

        // Summaryリストを返す
        fun build(): List<Map<String, Any?>>{
            // 最終レコードを追加
            addList()

            // 並び替え
            for((key, order) in orderBy.asReversed()) {

                // Each orderBy entry re-sorts the whole list, the last entry first. The sort is
                // stable, so the first entry becomes the main order and later entries only break
                // ties, as in selectAll.
                summaryList.sortWith { v1, v2 ->

                    val v1Value = v1[key] as Comparable<Any>
                    // An orderBy key that is absent from the maps, or whose value is null, fails
                    // this cast. orderBy may therefore name only non-null summary keys.
                    val v2Value = v2[key] as Comparable<Any>

                    // DESCENDING swaps the operands, which reverses the comparison.
                    when (order) {

                        Sort.ASCENDING ->
                            v1Value.compareTo(v2Value)
                        Sort.DESCENDING ->
                            v2Value.compareTo(v1Value)
                    }
                }
            }

            // 取得件数設定している場合は件数調整
            if (limit != 0L) {
                // Clamps limit to the list size. With 5 maps, a limit of 3 keeps 3, a limit of 10
                // keeps 5, and a negative limit keeps 0.
                val keepCount = limit.coerceIn(0L, summaryList.size.toLong()).toInt()
                // Clearing the subList view removes the tail from summaryList in place.
                summaryList.subList(keepCount, summaryList.size).clear()
            }

            // With no records, the final addList still yields one map, with each COUNT key set to
            // 0.
            return summaryList
        }

        // 集約結果をリストに連結する
        private fun addList(){

            val addList = mutableMapOf<String, Any?>()

            for((key, value) in nowSum) {
                addList[key] = value
            }
            for((key, value) in nowAve) {
                // A running sum of 10.0 over 4 records gives 2.5.
                addList[key] = value!! / nowCount
            }
            for((key, value) in nowMax) {
                addList[key] = value
            }
            for((key, value) in nowMin) {
                addList[key] = value
            }
            for(key in countItemList){
                // Every COUNT key gets the number of records in the group, whatever its field
                // holds.
                addList[key] = nowCount
            }
            for((key, value) in nowGroup){
                addList[key] = value
            }

            // Each call appends a new map, so the maps already in summaryList are unaffected by
            // the later groupClear.
            summaryList.add(addList)
        }

        // グルーピング項目をクリア
        private fun groupClear(){
            // Resets all running state, so the next record seeds fresh values and recaptures group
            // keys.
            nowSum = mutableMapOf()
            nowAve = mutableMapOf()
            nowMax = mutableMapOf()
            nowMin = mutableMapOf()
            nowCount = 0
            nowGroup = mutableMapOf()
        }

        /**
         * When isPlus is false, nowValue is ignored and the record value is stored as a Double.
         * When it is true, the record value is added to nowValue. A Number type not listed, such
         * as BigDecimal, falls through to else and leaves the map unchanged.
         */
        private fun putNumberValue(nowMap: MutableMap<String, Double?>, key: String, recValue: Number, nowValue: Double, isPlus: Boolean = false){
            // Kotlin defines Double plus separately for each numeric type, so each type needs its
            // own smart-cast branch.
            when (recValue) {
                is Byte -> {
                    if (isPlus) {
                        nowMap[key] = nowValue + recValue
                    } else {
                        nowMap[key] = recValue.toDouble()
                    }
                }
                is Short -> {
                    if (isPlus) {
                        nowMap[key] = nowValue + recValue
                    } else {
                        nowMap[key] = recValue.toDouble()
                    }
                }
                is Int -> {
                    if (isPlus) {
                        nowMap[key] = nowValue + recValue
                    } else {
                        nowMap[key] = recValue.toDouble()
                    }
                }
                is Long -> {
                    if (isPlus) {
                        nowMap[key] = nowValue + recValue
                    } else {
                        nowMap[key] = recValue.toDouble()
                    }
                }
                is Float -> {
                    if (isPlus) {
                        nowMap[key] = nowValue + recValue
                    } else {
                        nowMap[key] = recValue.toDouble()
                    }
                }
                is Double -> {
                    if (isPlus) {
                        nowMap[key] = nowValue + recValue
                    } else {
                        nowMap[key] = recValue
                    }
                }
                else -> null
            }
        }
    }
}
