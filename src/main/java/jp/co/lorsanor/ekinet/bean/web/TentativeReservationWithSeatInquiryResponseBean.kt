/*
 * Holds the reply to a tentative seat reservation inquiry: status codes, booking number, prices,
 * travel date, train, stations, times, seat, card and passenger data. Each property is nullable
 * and starts as null, so keys missing from the payload stay null.
 */
package jp.co.lorsanor.ekinet.bean.web

import com.fasterxml.jackson.annotation.JsonRootName

import java.io.Serializable

/**
 * Jackson applies this root name only when root wrapping or unwrapping is enabled on the mapper.
 */
@JsonRootName("Response")
class TentativeReservationWithSeatInquiryResponseBean : Serializable
{
    var msgId: String? = null
    var errCode: String? = null
    var retCode: String? = null
    var groupNo: Int? = null
    var bookNumber: String? = null
    var totalPrice: Int? = null
    var year: Int? = null
    var month: Int? = null
    var day: Int? = null
    var week: String? = null
    var displayTrainName: String? = null
    var trainName: String? = null
    var departureStationName: String? = null
    var arrivalStationName: String? = null
    var departureTime: String? = null
    var arrivalTime: String? = null
    var vehicleNo: Int? = null
    var seatRowNo: Int? = null
    var seatColumn: String? = null
    var seatType: String? = null
    var cardClass: String? = null
    var cardNumber: String? = null
    var cardNominee: String? = null
    // Price breakdown; each subTotal pairs a price with a ticket string.
    var subtotal: List<subTotal>? = null
    var reservationUpdateDatetime: String? = null
    var personType: String? = null
    var person: String? = null
    var minDepartureDatetime: String? = null

    class subTotal : Serializable
    {
        var price: Int? = null
        var ticket: String? = null
    }
}
