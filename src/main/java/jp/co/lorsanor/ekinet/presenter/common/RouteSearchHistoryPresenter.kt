/*
 * Loads stored route search history for TICKET_LESS, newest first by updatedAt. The view gets one
 * RouteSearchHistoryBean per record, with its group, category, departure and arrival names.
 */
package jp.co.lorsanor.ekinet.presenter.common

import io.realm.Sort

import jp.co.lorsanor.ekinet.accessor.db.TSearchRouteHistoriesAccessor
import jp.co.lorsanor.ekinet.activity.common.view.RouteSearchHistoryView
import jp.co.lorsanor.ekinet.bean.view.RouteSearchHistoryBean
import jp.co.lorsanor.ekinet.util.Const

class RouteSearchHistoryPresenter(private val routeSearchHistoryView: RouteSearchHistoryView) {

    private val tableAccessor = TSearchRouteHistoriesAccessor()

    fun setRouteSearchHistoryListView() {
        val sort = listOf(
            Pair("updatedAt", Sort.DESCENDING),
        )

        val filter = mapOf(
            "ticketType" to Const.TicketType.TICKET_LESS.value,
        )

        // The filter keys and sort fields are entity field names given as strings, so renaming a
        // field in the entity needs matching changes here.
        val records = tableAccessor.selectAll(filter, sort)
        val historices = records.map {
            RouteSearchHistoryBean(it.groupName,it.categoryName,it.departureStationName,it.arrivalStationName)
        }
        routeSearchHistoryView.setRouteSearchHistoryView(historices)
    }
}
