package jp.co.lorsanor.ekinet.activity.common.view

import jp.co.lorsanor.ekinet.bean.view.RouteSearchHistoryBean

/**
 * 経路検索履歴のビュー定義.
 */
interface RouteSearchHistoryView{
    /**
     * 経路検索履歴一覧を表示する
     *
     * @param routeSearchHistoryList 経路検索履歴一覧。
     */
    fun setRouteSearchHistoryView(routeSearchHistoryList: List<RouteSearchHistoryBean>)
}
