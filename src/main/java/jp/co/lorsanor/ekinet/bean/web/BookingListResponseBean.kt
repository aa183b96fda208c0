/*
 * Jackson-mapped response for the booking list call, with Response as the root name when the
 * mapper has root wrapping enabled. Bookings come grouped: record holds one BookingInfo per year
 * and month, and each of those holds one TicketInfo per ticket with its day, times, stations and
 * seat positions.
 */
package jp.co.lorsanor.ekinet.bean.web

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonRootName

import java.io.Serializable

/**
 *　ticket:getBookingList  レスポンスクラス
 */
@JsonRootName(value = "Response")
class BookingListResponseBean : Serializable {
    @JsonProperty("errCode")
    var errCode: String? = null
    @JsonProperty("retCode")
    var retCode: String? = null
    @JsonProperty("msgId")
    var msgId: String? = null
    /**
     * Starts as an empty mutable list, so a response without record still yields an empty list
     * instead of null.
     */
    @JsonProperty("record")
    var record: MutableList<BookingInfo> = mutableListOf()

    /**
     * Declared as a nested, not inner, class, so Jackson can create it without an enclosing
     * response instance.
     */
    class BookingInfo : Serializable {
        @JsonProperty("year")
        var year: Int? = null
        @JsonProperty("month")
        var month: Int? = null
        @JsonProperty("tickets")
        var tickets: MutableList<TicketInfo> = mutableListOf()
    }

    class TicketInfo : Serializable {
        @JsonProperty("day") var day: Int? = null
        @JsonProperty("week") var week: String? = null
        @JsonProperty("bookNumber") var bookNumber: String? = null
        @JsonProperty("reserveNumber") var reserveNumber: Int? = null
        @JsonProperty("status") var status: String? = null
        @JsonProperty("ticketStatus") var ticketStatus: Int? = null
        @JsonProperty("isTicketing") var isTicketing: Boolean? = null
        @JsonProperty("isTicketLess") var isTicketLess: Boolean? = null
        @JsonProperty("departureTime") var departureTime: String? = null
        @JsonProperty("arrivalTime") var arrivalTime: String? = null
        @JsonProperty("departureStationName") var departureStationName: String? = null
        @JsonProperty("arrivalStationName") var arrivalStationName: String? = null
        @JsonProperty("trainName") var trainName: String? = null
        @JsonProperty("displayTrainName") var displayTrainName: String? = null
        @JsonProperty("seatMapInfo") var seatMapInfo: MutableList<SeatMapInfoBean> = mutableListOf()
    }
}
