/*
 * Search criteria for a seat inquiry: the user, a route given by station names, a categoryCode, a
 * departure Date and an eventId.
 */
package jp.co.lorsanor.ekinet.bean.web

import java.io.Serializable
import java.util.Date

class SeatInquiryRequestBean : Serializable {
    var userId: Int? = null
    var departureStationName: String? = null
    var arrivalStationName: String? = null
    var categoryCode: String? = null
    var departureDatetime: Date? = null
    var eventId: String? = null
}
