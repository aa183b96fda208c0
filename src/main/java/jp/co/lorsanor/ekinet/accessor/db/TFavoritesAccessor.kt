package jp.co.lorsanor.ekinet.accessor.db

import io.realm.Sort
import jp.co.lorsanor.ekinet.entity.TFavorites
import jp.co.lorsanor.ekinet.util.Const

/**
 * お気に入りテーブルアクセサ
 *
 */
class TFavoritesAccessor : DBAccessor<TFavorites>() {

    /**
     * 全取得
     *
     * @param   itemMap  Map<String, Object>   検索条件
     * @param   orderBy   List<Pair<String, Sort>>   ソート条件
     * @return  List<TFavorites>    Realm Object
     */
    fun selectAll(
        itemMap: Map<String, Any?>,
        orderBy: List<Pair<String,Sort>>,
        limit: Long = 0
    ): List<TFavorites> {
        // The class token selects the favorites table in the shared base, because the type
        // argument is erased at run time. The limit passes through unchanged.
        return selectAll(itemMap, orderBy, TFavorites::class.java, limit, emptyList())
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
        return selectAllSummary(itemMap, orderBy, summary, TFavorites::class.java, limit)
    }

    /**
     * 全て削除する。
     *
     * @param   itemMap     Map<String, Object>    検索条件
     * @return  Int       　削除件数
     */
    fun deleteAll(itemMap: Map<String, Any>): Int {
        // Removes only the favorites that match itemMap. deleteTable below removes every row.
        return deleteAll(itemMap, TFavorites::class.java)
    }

    /**
     * テーブルをクリアする
     *
     * @return Int       　削除件数
     */
    fun deleteTable(): Int {
        // Clears all favorites with no condition.
        return deleteTable(TFavorites::class.java)
    }
}
