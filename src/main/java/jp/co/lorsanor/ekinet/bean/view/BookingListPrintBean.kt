/*
 * Holds one entry of the monthly booking list for printing as a Serializable set of mutable
 * properties; BookingListTicketLessBean keeps separate lists of these for future and past
 * bookings.
 */
package jp.co.lorsanor.ekinet.bean.view

import java.io.Serializable
import jp.co.lorsanor.ekinet.bean.web.SeatMapInfoBean

/**
 * 月別予約一覧印刷
 *
 */
class BookingListPrintBean : Serializable {
    var year: Int? = null
    var month: Int? = null
    /**
     * headerFlg is the only non-nullable property, so a new instance reads false here while every
     * other property reads null until set.
     */
    var headerFlg: Boolean = false
    var day: Int? = null
    var week: String? = null
    var bookNumber: String? = null
    var trainName: String? = null
    var displayTrainName: String? = null
    var status: String? = null
    var ticketStatus: Int? = null
    var isTicketing: Boolean? = null
    var departureStationName: String? = null
    var departureTime: String? = null
    var arrivalStationName: String? = null
    var arrivalTime: String? = null
    var isTicketLess: Boolean? = null
    var reserveNumber: Int? = null
    var seatMapInfo: SeatMapInfoBean? = null
}
