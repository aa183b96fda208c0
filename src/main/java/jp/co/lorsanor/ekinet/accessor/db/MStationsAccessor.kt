package jp.co.lorsanor.ekinet.accessor.db

import io.realm.Sort
import jp.co.lorsanor.ekinet.entity.MStations
import jp.co.lorsanor.ekinet.util.Const

/**
 * マスタ駅アクセサ
 *
 */
class MStationsAccessor : DBAccessor<MStations>() {

    /**
     * 全てのデータを取得する
     *
     * @param   itemMap  Map<String, Object>    検索条件
     * @param   orderBy   List<Pair<String, Sort>>   ソート条件
     * @return  List<MStations>    Realm Object
     */
    fun selectAll(
        itemMap: Map<String, Any>,
        orderBy: List<Pair<String,Sort>>,
        limit: Long = 0
    ): List<MStations> {
        // Passing MStations::class.java binds the shared base query to this table, because the
        // generic type is erased at run time. The limit is forwarded unchanged, including the
        // default of 0.
        return selectAll(itemMap, orderBy, MStations::class.java, limit, emptyList())
    }

    /**
     * 全てサマリー取得する
     *
     * @param   itemMap     Map<String, Object>   検索条件
     * @param   summary     Map<String, Const.SummaryOption> 項目別サマリー
     * @return  List<Map<String, Any>>    サマリー結果
     */
    fun selectAllSummary(
        itemMap: Map<String, Any>,
        orderBy: List<Pair<String,Sort>>,
        summary: Map<String, Const.SummaryOption>,
        limit: Long = 0)
            : List<Map<String, Any?>> {
        return selectAllSummary(itemMap, orderBy, summary, MStations::class.java, limit)
    }

    /**
     * 全て更新する。
     *
     * @param   updateMap   Map<String, Object>   更新データ
     * @param   searchMap   Map<String, Object>   検索条件
     * @return  Int         更新件数
     */
    fun updateAll(updateMap: Map<String, Any>, searchMap: Map<String, Any>): Int {
        // Both maps go to the base as given. The count returned is the number of updated rows
        // reported by the base.
        return updateAll(updateMap, searchMap, MStations::class.java)
    }

    /**
     * 全て削除する。
     *
     * @param   itemMap     Map<String, Object>   検索条件
     * @return  Int         削除件数
     */
    fun deleteAll( itemMap: Map<String, Any>): Int {
        return deleteAll(itemMap, MStations::class.java)
    }

    /**
     * テーブルをクリアする
     *
     * @return Int
     */
    fun deleteTable(): Int {
        // Empties the whole stations table with no condition. deleteAll removes only the rows that
        // match itemMap.
        return deleteTable(MStations::class.java)
    }

}
