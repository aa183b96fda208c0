/*
 * Confirmation result for a single booked seat, flattened into one object. It holds the status
 * codes, the booking number, and the travel date split into year, month, day and week. It also
 * holds the route and times, the seat position, the payment card and the prices, all nullable.
 */
package jp.co.lorsanor.ekinet.bean.web

import com.fasterxml.jackson.annotation.JsonRootName

import java.io.Serializable
import java.util.ArrayList

@JsonRootName("Response")
class ReservationConfirmResponseBean : Serializable {
    var retCode: String? = null
    var errCode: String? = null
    var msgId: String? = null
    var bookNumber: String? = null
    var trainName: String? = null
    var displayTrainName: String? = null
    var year: Int? = null
    var month: Int? = null
    var day: Int? = null
    var week: String? = null
    var departureStationName: String? = null
    var arrivalStationName: String? = null
    var departureTime: String? = null
    var arrivalTime: String? = null
    var vehicleNumber: Int? = null
    var seatNumber: Int? = null
    var seatAlphabet: String? = null
    var seatType: String? = null
    var cardClass: String? = null
    var cardNumber: String? = null
    var cardNominee: String? = null
    /**
     * Declared as the concrete java.util.ArrayList rather than List, so any value assigned here
     * must be an ArrayList.
     */
    var subtotal: ArrayList<SubTotalBean>? = null
    var totalPrice: Int? = null
    var personType: String? = null
    var person: String? = null
}
