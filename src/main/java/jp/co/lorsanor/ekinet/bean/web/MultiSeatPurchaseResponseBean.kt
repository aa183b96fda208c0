/*
 * Holds the JSON reply to a purchase of several seats at once. It carries status codes (retCode,
 * errCode, msgId), the trip and payment details shared by every seat, and a list of per-seat
 * entries. Jackson fills it under the root name "Response" when root unwrapping is enabled.
 * Several JSON keys are mapped onto differently named properties. Every property is nullable and
 * starts as null, so a key missing from the JSON leaves it null.
 */
package jp.co.lorsanor.ekinet.bean.web

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonRootName

import java.io.Serializable

@JsonRootName("Response")
class MultiSeatPurchaseResponseBean : Serializable {

    var retCode: String? = null
    var errCode: String? = null
    var msgId: String? = null
    var totalPrice: Int? = null

    var departureStationName: String? = null
    var arrivalStationName: String? = null
    var departureTime: String? = null
    var arrivalTime: String? = null
    var seatType: String? = null
    var displayTrainName: String? = null
    var trainName: String? = null

    @JsonProperty(value = "ticketClass")
    var ticket: String? = null

    var cardClass: String? = null
    var cardNumber: String? = null
    var cardNominee: String? = null
    var personType: String? = null
    var person: String? = null

    /**
     * The JSON key "tickets" fills this list. Its elements are the nested SeatInfo below, not the
     * package-level SeatInfo class.
     */
    @JsonProperty(value = "tickets")
    var seatInfoList: List<SeatInfo>? = null

    class SeatInfo : Serializable {
        @JsonProperty(value = "unitPrice")
        var price: Int? = null

        var year: Int? = null
        var month: Int? = null
        var day: Int? = null
        var week: String? = null
        var seatType: String? = null
        @JsonProperty(value = "vehicleNumber")
        var vehicleNo: Int? = null
        @JsonProperty(value = "seatNumber")
        var seatRowNo: Int? = null
        @JsonProperty(value = "seatAlphabet")
        var seatColumn: String? = null

        var bookNumber: String? = null
        var groupNo: Int? = null

        @JsonProperty(value = "purchased")
        var isPurchase: Boolean? = null
    }
}
