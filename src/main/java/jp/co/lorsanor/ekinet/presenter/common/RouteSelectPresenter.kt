/*
 * Lists TICKET_LESS boarding routes from the route master table in ascending id order. The view
 * gets each record's group and category names as BoardingRoute items.
 */
package jp.co.lorsanor.ekinet.presenter.common

import io.realm.Sort

import jp.co.lorsanor.ekinet.accessor.db.MRoutesAccessor
import jp.co.lorsanor.ekinet.activity.common.view.RouteSelectView
import jp.co.lorsanor.ekinet.bean.view.BoardingRoute
import jp.co.lorsanor.ekinet.entity.MRoutes
import jp.co.lorsanor.ekinet.util.Const

class RouteSelectPresenter(private val routeSelectView: RouteSelectView) {

    private val tableAccessor = MRoutesAccessor()

    fun setRouteListView() {
        val sort = listOf(
            Pair("id", Sort.ASCENDING),
        )

        val filter = mapOf(
            "ticketType" to Const.TicketType.TICKET_LESS.value,
        )

        val distinct = listOf("categoryName")
        // Passes categoryName as the distinct field alongside the filter and sort. What the 0L
        // value does is decided inside selectAll.
        val records = tableAccessor.selectAll(filter, sort,MRoutes::class.java, 0L, distinct)
        val routeList = records.map {
            BoardingRoute(it.groupName, it.categoryName)
        }
        routeSelectView.setRouteListView(routeList)
    }
}
