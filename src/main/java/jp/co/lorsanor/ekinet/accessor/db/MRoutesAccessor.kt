package jp.co.lorsanor.ekinet.accessor.db

import io.realm.Sort
import jp.co.lorsanor.ekinet.entity.MRoutes
import jp.co.lorsanor.ekinet.util.Const

/**
 * 路線マスタアクセサ
 *
 */
class MRoutesAccessor : DBAccessor<MRoutes>() {

    /**
     * 全取得
     *
     * @param   itemMap  Map<String, Object>   検索条件
     * @param   orderBy  カラム名   ソート条件
     * @return  List<MRoutes>    Realm Object
     */
    fun selectAll(
        itemMap: Map<String, Any>,
        orderBy: List<Pair<String,Sort>>,
        limit: Long = 0): List<MRoutes> {
        // The class token tells the generic base which table to query, because the type argument
        // is erased at run time. The limit is passed on unchanged, including its default of 0.
        return selectAll(itemMap, orderBy, MRoutes::class.java, limit, emptyList())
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
            : List<Map<String, Any?>>
    {
        return selectAllSummary(itemMap, orderBy, summary, MRoutes::class.java, limit)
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
        return updateAll(updateMap, searchMap, MRoutes::class.java)
    }

    /**
     * 全て削除する。
     *
     * @param   itemMap     Map<String, Object>   検索条件
     * @return  Int         削除件数
     */
    fun deleteAll( itemMap: Map<String, Any>): Int {
        return deleteAll(itemMap, MRoutes::class.java)
    }

    /**
     * テーブルをクリアする
     *
     * @return Int
     */
    fun deleteTable(): Int {
        // Clears the whole routes table with no condition, unlike deleteAll, which takes itemMap.
        return deleteTable(MRoutes::class.java)
    }
}
