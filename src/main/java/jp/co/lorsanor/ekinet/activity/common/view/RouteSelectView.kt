package jp.co.lorsanor.ekinet.activity.common.view

import jp.co.lorsanor.ekinet.bean.view.BoardingRoute

/**
 * 経路一覧のビュー定義.
 */
interface RouteSelectView {
    /**
     * 経路一覧を表示する。
     *
     * @param boardingRouteList 経路一覧。
     */
    fun setRouteListView(boardingRouteList: List<BoardingRoute>)
}
