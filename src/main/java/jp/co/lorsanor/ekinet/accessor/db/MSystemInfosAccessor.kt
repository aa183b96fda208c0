package jp.co.lorsanor.ekinet.accessor.db

import io.realm.Sort
import jp.co.lorsanor.ekinet.entity.MSystemInfos
import jp.co.lorsanor.ekinet.util.Const

/**
 * システム情報マスタテーブルアクセサ
 *
 */
class MSystemInfosAccessor : DBAccessor<MSystemInfos>() {

    /**
     * 全取得
     *
     * @param   itemMap   Map<String, Object>   検索条件
     * @param   orderBy   List<Pair<String, Sort>>   ソート条件
     * @return  List<MSystemInfos>      Realm Object
     */
    fun selectAll(
        itemMap: Map<String, Any>,
        orderBy: List<Pair<String,Sort>>,
        limit: Long = 0
    ): List<MSystemInfos> {
        // The class token selects the system info table in the shared base, because the type
        // argument is erased at run time. The limit passes through unchanged.
        return selectAll(itemMap, orderBy, MSystemInfos::class.java, limit, emptyList())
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
        // Summary options apply to each column named as a key in summary.
        return selectAllSummary(itemMap, orderBy, summary, MSystemInfos::class.java, limit)
    }

    /**
     * 全て削除する。
     *
     * @param   itemMap     Map<String, Object>   検索条件
     * @return  Int         削除件数
     */
    fun deleteAll( itemMap: Map<String, Any>): Int {
        // Removes only the rows that match itemMap. deleteTable below clears every row.
        return deleteAll(itemMap, MSystemInfos::class.java)
    }

    /**
     * テーブルをクリアする
     *
     * @return Int
     */
    fun deleteTable(): Int {
        return deleteTable(MSystemInfos::class.java)
    }

}
