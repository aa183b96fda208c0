package jp.co.lorsanor.ekinet.accessor.db

import io.realm.Sort
import jp.co.lorsanor.ekinet.entity.TSearchRouteHistories

/**
 * 経路検索履歴テーブルアクセサ
 *
 */
class TSearchRouteHistoriesAccessor : DBAccessor<TSearchRouteHistories>() {

    /**
     * 全取得
     *
     * @param   itemMap  Map<String, Object>   検索条件
     * @param   orderBy   List<Pair<String, Sort>>   ソート条件
     * @return  List<TSearchRouteHistories>    Realm Object
     */
    fun selectAll(
        itemMap: Map<String, Any?>,
        orderBy: List<Pair<String,Sort>>,
        limit: Long = 0
    ): List<TSearchRouteHistories> {
        // The class token tells the generic base which table to query, because the type argument
        // is erased at run time.
        return selectAll(itemMap, orderBy, TSearchRouteHistories::class.java, limit, emptyList())
    }

}
