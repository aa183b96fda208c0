/*
 * Loads station names for the given category from the station master table in ascending id order.
 * stationName is passed as the distinct field, and the view gets a plain list of names.
 */
package jp.co.lorsanor.ekinet.presenter.common

import io.realm.Sort

import jp.co.lorsanor.ekinet.accessor.db.MStationsAccessor
import jp.co.lorsanor.ekinet.activity.common.view.StationSelectView
import jp.co.lorsanor.ekinet.entity.MStations

class StationSelectPresenter(private val stationSelectView: StationSelectView) {

    private val tableAccessor = MStationsAccessor()

    fun setStationListView(categoryName: String) {
        val sort = listOf(
            Pair("id", Sort.ASCENDING),
        )

        val filter = mapOf(
            "categoryName" to categoryName
        )

        val distinct = listOf("stationName")
        val records = tableAccessor.selectAll(filter, sort,MStations::class.java, 0L, distinct)
        val stationList = records.map {
            // Only the name survives the mapping; ids and other fields are dropped before the view
            // sees the list.
            it.stationName
        }
        stationSelectView.setStationListView(stationList)
    }
}
